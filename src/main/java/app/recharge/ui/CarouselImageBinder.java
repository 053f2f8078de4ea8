/*
 * Binds each carousel page to one file from a Firebase Storage listing. For the page's position it
 * asks Storage for that file's download URL and, once the URL arrives, loads the image into the
 * page's slider image view using the activity held by the owning CarouselLoadListener.
 */
package app.recharge.ui;

import com.jama.carouselview.CarouselViewListener;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.fennotro.bvmpe.R;
import com.fennotro.data.AppUtils;


public final class CarouselImageBinder implements CarouselViewListener {

    public final CarouselLoadListener loader;
    public final com.google.firebase.storage.ListResult result;
    public CarouselImageBinder(CarouselLoadListener loader, com.google.firebase.storage.ListResult result) {
        this.loader = loader;
        this.result = result;
    }

    @Override
    public final void onBindView(View view, int position) {
        ImageView imageView = view.findViewById(R.id.slider_image);
        // position indexes result.getItems() directly, so the carousel size set by the caller must
        // not exceed the number of listed files.
        Task urlTask = result.getItems().get(position).getDownloadUrl();
        // The success callback is posted to the main thread executor because it updates an
        // ImageView.
        urlTask.addOnSuccessListener(TaskExecutors.MAIN_THREAD, new OnSuccessListener() {
            @Override
            public void onSuccess(Object o) {
                Uri downloadUrl = (Uri)o;
                AppUtils.loadDirectImage(loader.activity, imageView, downloadUrl.toString());
            }
        });
        // On failure the exception is only logged, and the page keeps whatever its layout shows.
        urlTask.addOnFailureListener(new ImageLoadFailureLogger());
    }
}
