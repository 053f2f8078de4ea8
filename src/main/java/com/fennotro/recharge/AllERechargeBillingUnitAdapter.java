/*
 * Fills each row of a billing-unit list with the billing_unit_row layout, putting one text of the
 * item in txt1 and its billingUnitName in txt2.
 */
package com.fennotro.recharge;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.fennotro.bvmpe.R;

import java.util.ArrayList;

public final class AllERechargeBillingUnitAdapter extends ArrayAdapter<ElectricityAllERecharge.BillingUnit> {

    /**
     * Screen whose billingUnitInput adapter supplies the name shown in txt2.
     */
    public final ElectricityAllERecharge recharge;

    public AllERechargeBillingUnitAdapter(ElectricityAllERecharge recharge, Context context, ArrayList<ElectricityAllERecharge.BillingUnit> list) {
        super(context, R.layout.billing_unit_row, R.id.txt1, list);
        this.recharge = recharge;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The base adapter inflates or reuses the row and sets txt1 from the item's toString();
        // txt2 then takes billingUnitName from the item at this same position in
        // recharge.billingUnitInput's adapter, not from this adapter's own list.
        convertView = super.getView(position, convertView, parent);
        ((TextView)convertView.findViewById(R.id.txt2)).setText(((ElectricityAllERecharge.BillingUnit)recharge.billingUnitInput.getAdapter().getItem(position)).billingUnitName);
        return convertView;
    }
}
