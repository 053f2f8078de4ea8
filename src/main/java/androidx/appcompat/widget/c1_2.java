package androidx.appcompat.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennotro.data.AppUtils;
import com.google.android.gms.location.LocationRequest;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Map;

/**
 * Form helpers of the app's screens: trimmed field text, encrypted request parameters, intent
 * flags, the date picker, amounts, colours and the location request.
 */
public final class c1_2 {
    private c1_2() {
    }

    /** The value at fraction {@code t} of the way from {@code start} to {@code end}, from {@code base}. */
    public static float a(float end, float start, float t, float base) {
        return base + (end - start) * t;
    }

    /** An input connection to the view, for the app's own keyboard. */
    public static InputConnection b(TextView view) {
        return view.onCreateInputConnection(new EditorInfo());
    }

    /** A new location request. */
    public static LocationRequest c() {
        return LocationRequest.create();
    }

    /** The view's text, trimmed. */
    public static String d(TextView view) {
        return view.getText().toString().trim();
    }

    /** The field's text, trimmed. */
    public static String e(TextView view) {
        return view.getText().toString().trim();
    }

    /** A name made of a prefix, a number and a suffix. */
    public static String g(String prefix, long number, String suffix) {
        return prefix + number + suffix;
    }

    /** Appends both texts to the builder and returns the whole text. */
    public static String i(StringBuilder builder, String first, String second) {
        builder.append(first);
        builder.append(second);
        return builder.toString();
    }

    /** Paints the background and tints the icon in the colour resource. */
    public static void l(Context context, int colorRes, View background, ImageView icon) {
        int color = context.getResources().getColor(colorRes);
        background.setBackgroundColor(color);
        icon.setColorFilter(color);
    }

    /** Lets the picker choose no day after today and shows its dialog. */
    public static void m(DatePicker picker, Dialog dialog) {
        picker.setMaxDate(System.currentTimeMillis());
        dialog.show();
    }

    /** Puts the view's trimmed text, encrypted, into the request parameters under the key. */
    public static void n(TextView view, Map<String, String> params, String key) {
        params.put(key, AppUtils.encrypt(view.getText().toString().trim()));
    }

    /** Shows the amount rounded to the scale. */
    public static void p(BigDecimal amount, int scale, RoundingMode mode, TextView view) {
        view.setText(amount.setScale(scale, mode).toPlainString());
    }

    /** The intent's boolean extra. */
    public static boolean q(Intent intent, String key, boolean defaultValue) {
        return intent.getBooleanExtra(key, defaultValue);
    }

    /** Whether the field's trimmed text equals the text. */
    public static boolean r(TextView view, String text) {
        return view.getText().toString().trim().equals(text);
    }
}
