/*
 * A TextWatcher for the Landline screen. After each edit it empties the account number field and
 * shows or hides the account number layout, depending on whether the current operator ID is in the
 * screen's operatorTypeIds.
 */
package app.paymentmenu;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.fennotro.data.FormFields;

import com.fennotro.recharge.Landline;

public final class LandlineNumberWatcher implements TextWatcher {
    public final Landline landline;

    /**
     * The before and during callbacks are required by TextWatcher but left empty, because only the
     * state after an edit matters here.
     */
    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    public LandlineNumberWatcher(Landline landline) {
        this.landline = landline;
    }

    @Override
    public final void afterTextChanged(Editable s) {
        Landline landline = this.landline;
        // The account number is cleared on every edit, so any value typed earlier has to be
        // entered again.
        landline.accountNumberField.setText("");
        // The account number field is shown only for the listed operators
        String operatorId = FormFields.trimmedText(landline.operatorIdView);
        // The operator ID is trimmed first, so spaces around it do not stop a match against the
        // list.
        boolean contains = landline.operatorTypeIds.contains(operatorId);
        landline.accountNumberLayout.setVisibility(contains ? View.VISIBLE : View.GONE);
    }
}
