/*
 * Fills an EditMember form from a package picker: when a row of the dialog's list is tapped, that
 * row's PackageItem supplies the id and name written into the member's two text fields, and the
 * dialog closes.
 */
package com.fennotro.other_services;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

public final class MemberSelectListener implements AdapterView.OnItemClickListener {

    public final EditMember member;
    public final ListView listView;
    public final AlertDialog dialog;

    public MemberSelectListener(EditMember member, ListView listView, AlertDialog dialog) {
        this.member = member;
        this.listView = listView;
        this.dialog = dialog;
    }

    /**
     * The list's adapter must hold EditMember.PackageItem objects, or the cast below throws
     * ClassCastException.
     */
    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // 'position' is the index of the selected item in the dialog
        EditMember.PackageItem item = (EditMember.PackageItem) listView.getItemAtPosition(position);
        member.packageIdText.setText(item.packageId);
        member.packageField.setText(item.packageName);
        dialog.dismiss();
    }
}
