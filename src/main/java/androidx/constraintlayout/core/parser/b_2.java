package androidx.constraintlayout.core.parser;

import android.content.Context;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.fennotro.data.AppUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Date;
import java.util.Map;

/**
 * Form helpers of the app's screens: trimmed field text and its length, checks, encrypted
 * request parameters, amounts and the empty date of a failed parse.
 */
public final class b_2 {
    private b_2() {
    }

    /** The length of the field's trimmed text. */
    public static int a(TextView view) {
        return view.getText().toString().trim().length();
    }

    /** The view's text, trimmed. */
    public static String e(TextView view) {
        return view.getText().toString().trim();
    }

    /** The text followed by the number. */
    public static String g(String text, long number) {
        return text + number;
    }

    /** The amount rounded to the scale, between the builder's text and the suffix. */
    public static String j(BigDecimal amount, int scale, RoundingMode mode, StringBuilder builder, String suffix) {
        builder.append(amount.setScale(scale, mode).toPlainString());
        builder.append(suffix);
        return builder.toString();
    }

    /** A builder that starts with the text. */
    public static StringBuilder k(String text) {
        StringBuilder builder = new StringBuilder();
        builder.append(text);
        return builder;
    }

    /** Reports the failure of a parse; the parse gives no date. */
    public static Date m(Exception e) {
        e.printStackTrace();
        return null;
    }

    /** Puts the field's trimmed text, encrypted, into the request parameters under the key. */
    public static void n(TextView view, Map<String, String> params, String key) {
        params.put(key, AppUtils.encrypt(view.getText().toString().trim()));
    }

    /** Whether the field's trimmed text is a mobile number. */
    public static boolean q(TextView view) {
        return AppUtils.isValidMobile(view.getText().toString().trim());
    }

    /** Whether the field's trimmed text equals the text. */
    public static boolean r(TextView view, String text) {
        return view.getText().toString().trim().equals(text);
    }

    /** Whether the code field's trimmed text equals the text. */
    public static boolean s(TextView view, String text) {
        return view.getText().toString().trim().equals(text);
    }

    /** Whether the text equals the string resource. */
    public static boolean t(Context context, int stringRes, String text) {
        return text.equals(context.getResources().getString(stringRes));
    }

    /** Whether the text equals the fragment's string resource. */
    public static boolean v(Fragment fragment, int stringRes, String text) {
        return text.equals(fragment.getResources().getString(stringRes));
    }
}
