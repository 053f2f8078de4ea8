/*
 * Fills each row of a billing-unit list with the billing_unit_row layout, putting one text of the
 * item in txt1 and its label in txt2.
 */
package com.fennotro.recharge;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.fennotro.bvmpe.R;

import java.util.ArrayList;

public final class EuronetBillingUnitAdapter extends ArrayAdapter<ElectricityEuronet.BillingUnit> {

    /**
     * Screen whose billingUnitInput adapter supplies the label shown in txt2; the constructor
     * receives it under the name recharge.
     */
    public final ElectricityEuronet euronet;

    public EuronetBillingUnitAdapter(ElectricityEuronet recharge, Context context, ArrayList<ElectricityEuronet.BillingUnit> list) {
        super(context, R.layout.billing_unit_row, R.id.txt1, list);
        euronet = recharge;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The base adapter inflates or reuses the row and sets txt1 from the item's toString();
        // txt2 then takes label from the item at this same position in euronet.billingUnitInput's
        // adapter, not from this adapter's own list.
        convertView = super.getView(position, convertView, parent);
        ((TextView)convertView.findViewById(R.id.txt2)).setText(((ElectricityEuronet.BillingUnit)euronet.billingUnitInput.getAdapter().getItem(position)).label);
        return convertView;
    }
}
