/*
 * Binds each carousel page: it loads the slide image from the entry's key into the page's slider
 * image and makes the page open the entry's value as a link.
 */
package app.dialog.actions;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.fennotro.bvmpe.R;
import com.fennotro.data.AppUtils;
import com.fennotro.data.NameValuePair;
import com.fennotro.ui.HomeFragment2;

import java.util.ArrayList;

import com.jama.carouselview.CarouselViewListener;

public final class SliderBindListener
  implements CarouselViewListener {
  public final HomeFragment2 fragment;
  public final ArrayList sliders;

  public SliderBindListener(HomeFragment2 homeFragment2, ArrayList arrayList) {
    fragment = homeFragment2;
    sliders = arrayList;
  }

  @Override
  public final void onBindView(View view, int position) {
    ImageView imageView = view.findViewById(R.id.slider_image);
    // Entries are read by position as NameValuePair, so the position must lie within the list.
    AppUtils.loadDirectImage(fragment.requireContext(), imageView, ((NameValuePair) sliders.get(position)).key);
    view.setOnClickListener(new View.OnClickListener() {
      @Override
      public final void onClick(View clickedView) {
        try {
          // The list is read again at click time, so the link follows whatever entry sits at that
          // position then. A failure, such as no app able to open the link, is printed and the
          // click is otherwise ignored.
          fragment.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(((NameValuePair) sliders.get(position)).value)));
        }
        catch (Exception exception) {
          exception.printStackTrace();
        }
      }
    });
  }
}
