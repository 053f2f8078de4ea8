/*
 * Opens the ReferAndEarn screen on click, with OffersActivity as the context for the Intent.
 */
package com.fennotro;

import android.content.Intent;
import android.view.View;

import com.fennotro.profile.ReferAndEarn;

public final class OffersReferClickListener implements View.OnClickListener {

    public final OffersActivity activity;


    public OffersReferClickListener(OffersActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Nothing is dismissed or finished, so OffersActivity stays on the back stack.
        activity.startActivity(new Intent(activity, ReferAndEarn.class));
    }
}
