package androidx.activity.result;

import android.content.Context;
import android.content.res.Resources;
import android.widget.TextView;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.fennotro.data.AppUtils;
import com.google.android.gms.location.LocationRequest;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Form and list helpers of the app's screens: text lengths and checks, the end of a loading
 * placeholder, amounts, status labels, encrypted request parameters and location request lists.
 */
public final class d_2 {
    private d_2() {
    }

    /** The length of the field's trimmed text. */
    public static int a(TextView view) {
        return view.getText().toString().trim().length();
    }

    /** The length of the code field's trimmed text. */
    public static int b(TextView view) {
        return view.getText().toString().trim().length();
    }

    /** Shows the amount rounded to the scale and gives the context's resources. */
    public static Resources c(BigDecimal amount, int scale, RoundingMode mode, TextView view, Context context) {
        view.setText(amount.setScale(scale, mode).toPlainString());
        return context.getResources();
    }

    /** The first text followed by the second. */
    public static String g(String first, String second) {
        return first + second;
    }

    /** Stops the loading placeholder, sets its visibility and gives a new empty list. */
    public static <T> ArrayList<T> j(ShimmerFrameLayout shimmer, int visibility) {
        shimmer.stopShimmer();
        shimmer.setVisibility(visibility);
        return new ArrayList<>();
    }

    /** A list holding the one request. */
    public static List<LocationRequest> k(LocationRequest request) {
        ArrayList<LocationRequest> requests = new ArrayList<>();
        requests.add(request);
        return requests;
    }

    /** Shows the status text in the colour. */
    public static void m(Context context, int colorRes, TextView view, int textRes) {
        view.setText(textRes);
        view.setTextColor(context.getResources().getColor(colorRes));
    }

    /** Puts both values, encrypted, into the request parameters. */
    public static void n(String value, Map<String, String> params, String key, String secondValue, String secondKey) {
        params.put(key, AppUtils.encrypt(value));
        params.put(secondKey, AppUtils.encrypt(secondValue));
    }

    /** Whether the view's trimmed text equals the text. */
    public static boolean o(TextView view, String text) {
        return view.getText().toString().trim().equals(text);
    }

    /** Whether the field's trimmed text is a mobile number. */
    public static boolean p(TextView view) {
        return AppUtils.isValidMobile(view.getText().toString().trim());
    }
}
