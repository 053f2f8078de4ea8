/*
 * Handles a tap in the package-picker dialog of the registration screen. The chosen package's name
 * goes into the selector field and its id into the id field, then the dialog closes.
 */
package com.fennotro.other_services;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

public final class MemberRegistrationItemClickListener implements AdapterView.OnItemClickListener {
    public final MemberRegistration memberRegistration;
    public final ListView listView;
    public final AlertDialog alertDialog;

    public MemberRegistrationItemClickListener(MemberRegistration memberRegistration, ListView listView, AlertDialog alertDialog) {
        this.memberRegistration = memberRegistration;
        this.listView = listView;
        this.alertDialog = alertDialog;
    }

    @Override
    public final void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
        // The item comes from the dialog's list view, which must hold
        // MemberRegistration.PackageItem objects for this cast to succeed.
        MemberRegistration.PackageItem item = (MemberRegistration.PackageItem) this.listView.getItemAtPosition(i);
        MemberRegistration registration = this.memberRegistration;
        registration.packageSelector.setText(item.packageName);
        registration.packageId.setText(item.packageId);
        // The dialog is dismissed only after both fields are set, so the picker stays open if
        // setting them throws.
        this.alertDialog.dismiss();
    }
}
