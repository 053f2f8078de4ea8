package app.recharge.ui;

import androidx.core.content.ContextCompat;
import com.fennotro.bvmpe.R;
import com.fennotro.recharge.adisrecharge.AdisMobileActivity;

/**
 * Paints the activity's four themed views with the single colour returned by palette.a. Its
 * argument is color_1 resolved against the activity.
 */
public final class MobileThemeListener implements d1.b_2.d_2 {

    public final AdisMobileActivity activity;
    public MobileThemeListener(AdisMobileActivity activity) {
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
