package app.recharge.ui;

import androidx.core.content.ContextCompat;
import androidx.palette.graphics.Palette;

import com.fennotro.bvmpe.R;
import com.fennotro.recharge.adisrecharge.AdisDTHActivity;

/**
 * Paints the DTH screen's proceed button and both dividers with the operator logo's dominant
 * colour (color_1 when the palette has none).
 */
public final class OperatorImageCallback implements Palette.PaletteAsyncListener {

    public final AdisDTHActivity activity;

    public OperatorImageCallback(AdisDTHActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onGenerated(Palette palette) {
        int color = palette.getDominantColor(ContextCompat.getColor(activity, R.color.color_1));
        activity.proceedButton.setBackgroundColor(color);
        activity.firstDivider.setBackgroundColor(color);
        activity.secondDivider.setBackgroundColor(color);
    }
}
