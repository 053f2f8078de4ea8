package com.fennotro.data;

import android.content.Context;
import android.content.res.Resources;
import android.text.Html;
import android.text.Spanned;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Text helpers of the app's screens: joined texts, rounded amounts, dates, HTML text and checks
 * against string resources.
 */
public final class TextFormat {
    private TextFormat() {
    }

    /** The first text followed by the second, such as a file name made of a prefix and a time stamp. */
    public static String concat(String first, String second) {
        return first + second;
    }

    /** A name made of a prefix, a number and a suffix. */
    public static String concat(String prefix, long number, String suffix) {
        return prefix + number + suffix;
    }

    /** Appends both texts to the builder and returns the whole text. */
    public static String appendBoth(StringBuilder builder, String first, String second) {
        builder.append(first);
        builder.append(second);
        return builder.toString();
    }

    /** A builder that starts with the text. */
    public static StringBuilder startBuilder(String text) {
        StringBuilder builder = new StringBuilder();
        builder.append(text);
        return builder;
    }

    /** The amount rounded to the scale, between the builder's text and the suffix. */
    public static String appendRoundedAmount(BigDecimal amount, int scale, RoundingMode mode, StringBuilder builder, String suffix) {
        builder.append(amount.setScale(scale, mode).toPlainString());
        builder.append(suffix);
        return builder.toString();
    }

    /** Shows the amount rounded to the scale. */
    public static void showRoundedAmount(BigDecimal amount, int scale, RoundingMode mode, TextView view) {
        view.setText(amount.setScale(scale, mode).toPlainString());
    }

    /** Shows the amount rounded to the scale and gives the context's resources. */
    public static Resources showRoundedAmountAndGetResources(BigDecimal amount, int scale, RoundingMode mode, TextView view, Context context) {
        view.setText(amount.setScale(scale, mode).toPlainString());
        return context.getResources();
    }

    /** The date in the given pattern. */
    public static String formatDate(String pattern, Date date) {
        return new SimpleDateFormat(pattern).format(date);
    }

    /** Reports the failure of a parse; the parse gives no date. */
    public static Date reportParseFailure(Exception e) {
        e.printStackTrace();
        return null;
    }

    /** Reads HTML text in the legacy mode. */
    public static Spanned fromHtml(String html) {
        return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
    }

    /** Reads HTML text with its images, in the legacy mode. */
    public static Spanned fromHtml(String html, Html.ImageGetter imageGetter) {
        return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY, imageGetter, null);
    }

    /** Whether the text equals the string resource. */
    public static boolean equalsStringResource(Context context, int stringRes, String text) {
        return text.equals(context.getResources().getString(stringRes));
    }

    /** Whether the text equals the fragment's string resource. */
    public static boolean equalsStringResource(Fragment fragment, int stringRes, String text) {
        return text.equals(fragment.getResources().getString(stringRes));
    }
}
