/*
 * Handles a tap in the package-picker dialog of the MemberRegistrationNew screen. The tapped
 * package's name fills the selection field and its id fills the id field, then the picker dialog
 * is dismissed.
 */
package com.fennotro.other_services;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

public final class MemberRegistrationNewItemClickListener implements AdapterView.OnItemClickListener {
    public final MemberRegistrationNew memberRegistrationNew;
    public final ListView listView;
    public final AlertDialog alertDialog;

    public MemberRegistrationNewItemClickListener(MemberRegistrationNew memberRegistrationNew, ListView listView, AlertDialog alertDialog) {
        this.memberRegistrationNew = memberRegistrationNew;
        this.listView = listView;
        this.alertDialog = alertDialog;
    }

    @Override
    public final void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
        // The dialog's list view must hold MemberRegistrationNew.PackageItem entries, or this cast
        // fails.
        MemberRegistrationNew.PackageItem item = (MemberRegistrationNew.PackageItem) this.listView.getItemAtPosition(i);
        MemberRegistrationNew registration = this.memberRegistrationNew;
        // The name and the id are both taken from the same item, so the two fields describe one
        // package after each selection.
        registration.selectPackageInput.setText(item.packageName);
        registration.packageIdText.setText(item.packageId);
        this.alertDialog.dismiss();
    }
}
