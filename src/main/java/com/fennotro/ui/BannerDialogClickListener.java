/*
 * Opens the holder's imageUrl as an ACTION_VIEW URI from the holder's fragment when tapped, then
 * closes the dialog.
 */
package com.fennotro.ui;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

public final class BannerDialogClickListener implements View.OnClickListener {
    public final HomeFragment2.AlertImageTask holder;
    public final androidx.appcompat.app.AlertDialog dialog;

    public BannerDialogClickListener(HomeFragment2.AlertImageTask holder, androidx.appcompat.app.AlertDialog dialog) {
        this.holder = holder;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        try {
            // Using the URI scheme for Accessing it
            Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(this.holder.imageUrl));
            this.holder.fragment.startActivity(webIntent);
            // Dismissal follows startActivity, so if launching throws, the catch skips it and the
            // dialog stays open.
            this.dialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
