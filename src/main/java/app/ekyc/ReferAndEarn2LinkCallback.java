/*
 * Handles completion of the short-link request for ReferAndEarn2. It dismisses the dialog, then on
 * success loads the banner from ApiUrls.BASE_URL plus activity.imageUrl into a new
 * ReferAndEarn2ShareTarget, which shares the image with the link. On failure it shows a toast.
 */
package app.ekyc;

import com.google.firebase.dynamiclinks.ShortDynamicLink;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import android.app.Dialog;

import com.fennotro.bvmpe.R;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.profile.ReferAndEarn2;
import com.squareup.picasso.Picasso;

/** Completion callback for the referral link; on success loads the banner image to share it with the link. */
public final class ReferAndEarn2LinkCallback implements OnCompleteListener<ShortDynamicLink> {

    public final ReferAndEarn2 activity;
    public final Dialog dialog;

    public ReferAndEarn2LinkCallback(ReferAndEarn2 activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onComplete(Task<ShortDynamicLink> task) {
        boolean succeeded = task.isSuccessful();
        // The dialog is dismissed before branching, so it closes on success and failure alike.
        dialog.dismiss();
        if (succeeded) {
            String shareText = task.getResult().getShortLink().toString();
            try {
                String BannerURL = ApiUrls.BASE_URL + activity.imageUrl;
                // The target is stored in activity.shareTarget because Picasso keeps only a weak
                // reference to a Target. Without this strong reference, the target could be
                // collected before the bitmap arrives.
                Picasso
                        .get()
                        .load(BannerURL)
                        .into(activity.shareTarget = new ReferAndEarn2ShareTarget(activity, shareText));
            } catch (Exception e) {
                // Exceptions while starting the load are only logged, and the user sees nothing.
                e.printStackTrace();
            }
        } else {
            AppUtils.showToast(activity, activity.getResources().getString(R.string.failed_to_create_referral_link));
        }
    }
}
