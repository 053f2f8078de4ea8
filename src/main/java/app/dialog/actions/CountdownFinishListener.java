/*
 * When the flash sale countdown ends, hides the fragment's flash sale layout.
 */
package app.dialog.actions;

import android.view.View;

import cn.iwgang.countdownview.CountdownView;

import com.fennotro.ui.EcommerceFragmentNew;

public final class CountdownFinishListener
  implements CountdownView.OnCountdownEndListener {
  public final EcommerceFragmentNew fragment;

  public CountdownFinishListener(EcommerceFragmentNew ecommerceFragmentNew) {
    fragment = ecommerceFragmentNew;
  }

  @Override
  public final void onEnd(CountdownView countdownView) {
    // GONE rather than INVISIBLE, so the section stops taking space on the page.
    fragment.flashSaleLayout.setVisibility(View.GONE);
  }
}
