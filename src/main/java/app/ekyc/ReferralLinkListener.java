/*
 * Completion handler for building a short dynamic referral link. It closes the dialog it holds
 * whether or not the task succeeded. On success it loads the referral image from ApiUrls.BASE_URL
 * plus ReferAndEarn's imageUrl with Picasso into a ReferAndEarnShareTarget that carries the short
 * link. On failure it shows a toast.
 */
package app.ekyc;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import android.app.Dialog;

import com.fennotro.bvmpe.R;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.profile.ReferAndEarn;
import com.squareup.picasso.Picasso;

import com.google.firebase.dynamiclinks.ShortDynamicLink;

public final class ReferralLinkListener implements OnCompleteListener<ShortDynamicLink> {

    public final ReferAndEarn referAndEarn;
    public final Dialog dialog;

    public ReferralLinkListener(ReferAndEarn referAndEarn, Dialog dialog) {
        this.referAndEarn = referAndEarn;
        this.dialog = dialog;
    }

    @Override
    public final void onComplete(Task<ShortDynamicLink> task) {
        boolean success = task.isSuccessful();
        // Dismissed before branching, so the dialog closes on both success and failure.
        dialog.dismiss();
        if (success) {
            // getResult is read only inside the success branch, where the task is known to have
            // succeeded.
            String shortLink = task.getResult().getShortLink().toString();
            try {
                String imageUrl = ApiUrls.BASE_URL + referAndEarn.imageUrl;

                // The target is also stored in referAndEarn.shareTarget. Picasso keeps only a weak
                // reference to Target objects, so this field stops the target from being
                // garbage-collected before the image arrives.
                Picasso
                        .get()
                        .load(imageUrl)
                        .into(referAndEarn.shareTarget = new ReferAndEarnShareTarget(referAndEarn, shortLink));

            } catch (Exception e) {
                // Any exception from building the URL or starting the load is only printed; no
                // toast is shown.
                e.printStackTrace();
            }
        } else {
            AppUtils.showToast(referAndEarn, referAndEarn.getResources().getString(R.string.failed_to_create_referral_link));
        }
    }
}
