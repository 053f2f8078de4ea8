package androidx.appcompat.widget;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.view.View;
import android.widget.TextView;

import com.fennotro.data.AppUtils;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.Task;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Form helpers of the app's screens: trimmed field text, field text into intent extras and into
 * encrypted request parameters, date formatting, backgrounds and the location-settings check.
 */
public final class d1_2 {
    private d1_2() {
    }

    /** The field's text, trimmed. */
    public static String b(TextView view) {
        return view.getText().toString().trim();
    }

    /** A file name made of a prefix and a time stamp. */
    public static String e(String prefix, String timeStamp) {
        return prefix + timeStamp;
    }

    /** The date in the given pattern. */
    public static String f(String pattern, Date date) {
        return new SimpleDateFormat(pattern).format(date);
    }

    /** Asks the settings client whether the device settings allow these location requests. */
    public static Task<LocationSettingsResponse> h(List<LocationRequest> requests, boolean alwaysShow,
                                                   boolean needBle, SettingsClient client) {
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addAllLocationRequests(requests);
        builder.setAlwaysShow(alwaysShow);
        builder.setNeedBle(needBle);
        return client.checkLocationSettings(builder.build());
    }

    /** Puts the field's trimmed text into the intent under the key. */
    public static void k(TextView view, Intent intent, String key) {
        intent.putExtra(key, view.getText().toString().trim());
    }

    /** Puts the view's trimmed text into the intent under the key. */
    public static void l(TextView view, Intent intent, String key) {
        intent.putExtra(key, view.getText().toString().trim());
    }

    /** Puts the field's trimmed text, encrypted, into the request parameters under the key. */
    public static void m(TextView view, Map<String, String> params, String key) {
        params.put(key, AppUtils.encrypt(view.getText().toString().trim()));
    }

    /** Sets the drawable as the view's background. */
    public static void n(Context context, int drawableRes, Resources.Theme theme, View view) {
        view.setBackground(context.getResources().getDrawable(drawableRes, theme));
    }

    /** Puts a value and a number, both encrypted, into the request parameters. */
    public static void o(String value, Map<String, String> params, String key, int number, String numberKey) {
        params.put(key, AppUtils.encrypt(value));
        params.put(numberKey, AppUtils.encrypt(String.valueOf(number)));
    }

    /** Whether the view's trimmed text equals the text. */
    public static boolean p(TextView view, String text) {
        return view.getText().toString().trim().equals(text);
    }

    /** Whether the text equals the string resource. */
    public static boolean q(Context context, int stringRes, String text) {
        return text.equals(context.getResources().getString(stringRes));
    }
}
