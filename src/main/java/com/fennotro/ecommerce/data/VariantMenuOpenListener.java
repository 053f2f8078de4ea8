/*
 * Shows the popup menu it holds when its view is clicked; the product adapter builds one per bind
 * for the variant label.
 */
package com.fennotro.ecommerce.data;

import android.view.View;
import android.widget.PopupMenu;

public final class VariantMenuOpenListener implements View.OnClickListener {
    public final PopupMenu menu;

    public VariantMenuOpenListener(PopupMenu menu) {
        this.menu = menu;
    }

    @Override
    public void onClick(View view) {
        menu.show();
    }
}
