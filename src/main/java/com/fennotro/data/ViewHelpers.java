package com.fennotro.data;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.shimmer.ShimmerFrameLayout;

import java.util.ArrayList;

/**
 * View helpers of the app's screens: status colours, backgrounds, the end of a loading
 * placeholder and the date picker's dialog.
 */
public final class ViewHelpers {
    private ViewHelpers() {
    }

    /** Shows the status text in the colour. */
    public static void showColoredText(Context context, int colorRes, TextView view, int textRes) {
        view.setText(textRes);
        view.setTextColor(context.getResources().getColor(colorRes));
    }

    /** Sets the drawable as the view's background. */
    public static void setBackgroundDrawable(Context context, int drawableRes, Resources.Theme theme, View view) {
        view.setBackground(context.getResources().getDrawable(drawableRes, theme));
    }

    /** Paints the background and tints the icon in the colour resource. */
    public static void paintBackgroundAndIcon(Context context, int colorRes, View background, ImageView icon) {
        int color = context.getResources().getColor(colorRes);
        background.setBackgroundColor(color);
        icon.setColorFilter(color);
    }

    /** Stops the loading placeholder, sets its visibility and gives a new empty list. */
    public static <T> ArrayList<T> stopShimmerAndNewList(ShimmerFrameLayout shimmer, int visibility) {
        shimmer.stopShimmer();
        shimmer.setVisibility(visibility);
        return new ArrayList<>();
    }

    /** Lets the picker choose no day after today and shows its dialog. */
    public static void showUpToToday(DatePicker picker, Dialog dialog) {
        picker.setMaxDate(System.currentTimeMillis());
        dialog.show();
    }
}
