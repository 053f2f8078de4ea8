/*
 * Handles the result of building a short dynamic link for a referral. It closes the given dialog,
 * then loads the referral image and hands the link to ReferralShareTarget for sharing, or shows a
 * toast on failure.
 */
package com.fennotro;

import com.google.firebase.dynamiclinks.ShortDynamicLink;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import android.app.Dialog;
import android.net.Uri;

import com.fennotro.bvmpe.R;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.squareup.picasso.Picasso;

public final class ReferralLinkCallback implements OnCompleteListener<ShortDynamicLink> {

    public final HomeActivity activity;
    public final Dialog dialog;
    public final String shareHeader;
    public final String referCode;

    public ReferralLinkCallback(HomeActivity activity, Dialog dialog, String shareHeader, String referCode, int ignored) {
        this.activity = activity;
        this.dialog = dialog;
        this.shareHeader = shareHeader;
        this.referCode = referCode;
    }

    @Override
    public final void onComplete(Task<ShortDynamicLink> task) {
        boolean success = task.isSuccessful();
        // The dialog is closed on both outcomes, before either branch runs.
        dialog.dismiss();
        if (success) {
            Uri shortLink = task.getResult().getShortLink();
            String link = shortLink.toString();
            try {
                // The image address is BASE_URL with the refer code appended.
                String imageUrl = ApiUrls.BASE_URL + referCode;
                // The target is kept in activity.shareTarget because Picasso holds only a weak
                // reference to a Target; without a strong reference it could be garbage collected
                // before the bitmap arrives.
                Picasso.get().load(imageUrl).into(activity.shareTarget = new ReferralShareTarget(activity, shareHeader, link));
            } catch (Exception e) {
                // An exception raised while starting the load is only printed, and no toast is
                // shown.
                e.printStackTrace();
            }
        } else {
            AppUtils.showToast(activity, activity.getResources().getString(R.string.failed_to_create_referral_link));
        }
    }
}
