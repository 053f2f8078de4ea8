/*
 * Sets up the activity's carousel from a storage listing, with one page for each listed file. Each
 * page's image is fetched only when the carousel binds that page: the file's reference is asked
 * for a download URL, and the image is loaded from it on the main thread.
 */
package app.recharge.ui;

import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.firebase.storage.ListResult;
import com.jama.carouselview.CarouselViewListener;
import com.fennotro.bvmpe.R;
import com.fennotro.data.AppUtils;
import com.fennotro.recharge.adisrecharge.AdisDTHActivity;

/**
 * Receives the offer images' storage listing of the DTH screen: shows one carousel page per file
 * (each page loads its file's download URL), or hides the carousel when there is none.
 */
public final class OfferImageListener implements OnSuccessListener<ListResult> {

    public final AdisDTHActivity activity;

    public OfferImageListener(AdisDTHActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onSuccess(ListResult listResult) {
        // An empty listing hides the carousel entirely instead of showing a carousel with no
        // pages.
        if (listResult.getItems().size() > 0) {
            activity.carouselView.setVisibility(View.VISIBLE);
            activity.carouselView.setSize(listResult.getItems().size());
            // The binder captures listResult, so position indexes the same item list whose size
            // was set above.
            activity.carouselView.setCarouselViewListener(new CarouselViewListener() {
                @Override
                public void onBindView(View view, int position) {
                    ImageView imageView = view.findViewById(R.id.slider_image);
                    Task<Uri> urlTask = listResult.getItems().get(position).getDownloadUrl();
                    // The URL callback runs on the main thread because it touches the image view;
                    // a failed URL lookup goes to a separate failure listener.
                    urlTask.addOnSuccessListener(TaskExecutors.MAIN_THREAD, uri -> AppUtils.loadDirectImage(activity, imageView, uri.toString()));
                    urlTask.addOnFailureListener(new ImageLoadFailureLogger());
                }
            });
            activity.carouselView.show();
            activity.carouselView.setAutoPlay(true);
        } else {
            activity.carouselView.setVisibility(View.GONE);
        }
    }
}
