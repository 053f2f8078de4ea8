/*
 * Receives an asynchronously generated palette and applies its dominant color as the background of
 * the AdisMobileActivity proceed button and its three strip views.
 */
package app.recharge.ui;

import androidx.core.content.ContextCompat;
import com.fennotro.bvmpe.R;
import com.fennotro.recharge.adisrecharge.AdisMobileActivity;

public final class MobileThemeListener implements androidx.palette.graphics.Palette.PaletteAsyncListener {

    public final AdisMobileActivity activity;
    public MobileThemeListener(AdisMobileActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onGenerated(androidx.palette.graphics.Palette palette) {
        // If the palette has no dominant swatch, color_1 from resources is used instead, so all
        // four views always receive a color.
        int dominantSwatch = palette.getDominantColor(ContextCompat.getColor(activity, R.color.color_1));
        activity.proceedButton.setBackgroundColor(dominantSwatch);
        activity.stripView1.setBackgroundColor(dominantSwatch);
        activity.stripView2.setBackgroundColor(dominantSwatch);
        activity.stripView3.setBackgroundColor(dominantSwatch);
    }
}
