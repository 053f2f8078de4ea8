package app.recharge.ui;

import androidx.core.content.ContextCompat;
import com.fennotro.bvmpe.R;
import com.fennotro.recharge.adisrecharge.AdisMobileActivity;

/**
 * Gives all four themed views the same colour from palette.a, using the color_1 resource resolved
 * for the activity as the argument.
 */
public final class MobileThemeColorListener implements d1.b_2.d_2 {

    public final AdisMobileActivity activity;

    public MobileThemeColorListener(AdisMobileActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void a(d1.b_2 palette) {
        int dominantSwatch = palette.a(ContextCompat.getColor(activity, R.color.color_1));
        activity.themedView.setBackgroundColor(dominantSwatch);
        activity.themedBar.setBackgroundColor(dominantSwatch);
        activity.themedPanel.setBackgroundColor(dominantSwatch);
        activity.themedFrame.setBackgroundColor(dominantSwatch);
    }
}
