/*
 * Receives a finished Firebase Storage listing and drives the AdisMobileActivity carousel from it.
 * With one or more files, the carousel is made visible and sized to the file count. It is then
 * given a CarouselImageBinder over the same listing, shown, and set to autoplay; with no files it
 * is hidden.
 */
package app.recharge.ui;

import android.view.View;

import com.google.android.gms.tasks.OnSuccessListener;

import com.fennotro.recharge.adisrecharge.AdisMobileActivity;

import java.util.List;

public final class CarouselLoadListener implements OnSuccessListener {

    public final AdisMobileActivity activity;
    public CarouselLoadListener(AdisMobileActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onSuccess(Object o) {
        com.google.firebase.storage.ListResult listResult = (com.google.firebase.storage.ListResult)o;
        // folder entries are walked but not used
        for (com.google.firebase.storage.StorageReference folder : listResult.getPrefixes()) {}
        List<com.google.firebase.storage.StorageReference> files = listResult.getItems();
        if(files.size() > 0) {
            activity.carouselView.setVisibility(View.VISIBLE);
            // The size equals the item count, so every position the binder receives has a matching
            // file.
            activity.carouselView.setSize(files.size());
            activity.carouselView.setCarouselViewListener(new CarouselImageBinder(CarouselLoadListener.this, listResult));
            activity.carouselView.show();
            activity.carouselView.setAutoPlay(true);
        } else {
            // GONE rather than INVISIBLE, so an empty carousel takes no layout space.
            activity.carouselView.setVisibility(View.GONE);
        }
    }

}
