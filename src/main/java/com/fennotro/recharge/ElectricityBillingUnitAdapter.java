/*
 * Fills each row of a billing-unit list with the billing_unit_row layout, putting one text of the
 * item in txt1 and its name in txt2.
 */
package com.fennotro.recharge;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.fennotro.bvmpe.R;

import java.util.ArrayList;

public final class ElectricityBillingUnitAdapter extends ArrayAdapter<Electricity.BillingUnitItem> {

    /**
     * Screen whose billingUnitField adapter supplies the name shown in txt2.
     */
    public final Electricity electricity;

    public ElectricityBillingUnitAdapter(Electricity electricity, Context context, ArrayList<Electricity.BillingUnitItem> list) {
        super(context, R.layout.billing_unit_row, R.id.txt1, list);
        this.electricity = electricity;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The base adapter inflates or reuses the row and sets txt1 from the item's toString();
        // txt2 then takes name from the item at this same position in
        // electricity.billingUnitField's adapter, not from this adapter's own list.
        convertView = super.getView(position, convertView, parent);
        ((TextView)convertView.findViewById(R.id.txt2)).setText(((Electricity.BillingUnitItem)electricity.billingUnitField.getAdapter().getItem(position)).name);
        return convertView;
    }
}
