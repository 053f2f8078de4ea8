/*
 * Closes the PopupWindow it was built with whenever the bound view is clicked, so any view inside
 * the popup can act as its close button.
 */
package com.fennotro;

import android.view.View;
import android.widget.PopupWindow;

public final class PopupDismissClickListener implements View.OnClickListener {

    public final PopupWindow popup;

    public PopupDismissClickListener(PopupWindow popup) {
        this.popup = popup;
    }

    @Override
    public void onClick(View v) {
        popup.dismiss();
    }
}
