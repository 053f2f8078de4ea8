/*
 * Starts the screen for a tapped service tile of HomeFragment1 by comparing the tile's label with
 * the fragment's string resources, first match winning. Mobile, DTH, landline, electricity, gas
 * and insurance open their own activities; credit card, loan EMI and cable TV share
 * SelectOperatorNew, told apart by a ServiceID extra; five services only show a coming-soon toast.
 */
package com.fennotro.ui;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.fennotro.bvmpe.R;
import com.fennotro.data.AppUtils;
import com.fennotro.data.ServiceItem;
import com.fennotro.recharge.DTHActivity;
import com.fennotro.recharge.Electricity;
import com.fennotro.recharge.Gas;
import com.fennotro.recharge.Insurance;
import com.fennotro.recharge.Landline;
import com.fennotro.recharge.MobileActivity;
import com.fennotro.services.SelectOperatorNew;

public final class ServiceItemClickListener implements View.OnClickListener {
    public final ServiceItem item;
    public final HomeFragment1.ServiceItemsHolder owner;

    public ServiceItemClickListener(HomeFragment1.ServiceItemsHolder owner, ServiceItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onClick(View view) {
        Intent intent = null;

        // Labels are matched as resource text, so tiles must be built from the same string
        // resources in the same locale or no branch fires.
        if (this.item.label.equals(this.owner.fragment.getResources().getString(R.string.prepaid))) {
            intent = new Intent(this.owner.fragment.requireContext(), MobileActivity.class);
            // Prepaid and postpaid open the same MobileActivity, and only the ServiceType extra
            // tells them apart.
            intent.putExtra("ServiceType", "Prepaid-Mobile");
        } else if (this.item.label.equals(this.owner.fragment.getResources().getString(R.string.postpaid))) {
            intent = new Intent(this.owner.fragment.requireContext(), MobileActivity.class);
            intent.putExtra("ServiceType", "Postpaid-Mobile");
        } else if (this.item.label.equals(this.owner.fragment.getResources().getString(R.string.dth))) {
            intent = new Intent(this.owner.fragment.requireContext(), DTHActivity.class);
        } else if (this.item.label.equals(this.owner.fragment.getResources().getString(R.string.landline))) {
            intent = new Intent(this.owner.fragment.requireContext(), Landline.class);
        } else if (this.item.label.equals(this.owner.fragment.getResources().getString(R.string.electricity))) {
            intent = new Intent(this.owner.fragment.requireContext(), Electricity.class);
        } else if (this.item.label.equals(this.owner.fragment.getResources().getString(R.string.gas))) {
            intent = new Intent(this.owner.fragment.requireContext(), Gas.class);
        } else if (this.item.label.equals(this.owner.fragment.getResources().getString(R.string.insurance))) {
            intent = new Intent(this.owner.fragment.requireContext(), Insurance.class);
        } else if (!this.item.label.equals(this.owner.fragment.getResources().getString(R.string.broadband)) && 
                  !this.item.label.equals(this.owner.fragment.getResources().getString(R.string.fastag)) && 
                  !this.item.label.equals(this.owner.fragment.getResources().getString(R.string.water)) && 
                  !this.item.label.equals(this.owner.fragment.getResources().getString(R.string.loan_repayment)) && 
                  !this.item.label.equals(this.owner.fragment.getResources().getString(R.string.micro_atm))) {
            // Reached only when the label is none of the seven services above and none of
            // broadband, FASTag, water, loan repayment or micro ATM; those five go to the toast
            // branch instead, and a label matching nothing below leaves intent null.
            if (this.item.label.equals(this.owner.fragment.getResources().getString(R.string.credit_card))) {
                intent = new Intent(this.owner.fragment.requireContext(), SelectOperatorNew.class);
                // ServiceID travels as text, here "11", while ServiceName is the resource id
                // integer rather than its text, so the receiving screen must read them with
                // matching types.
                intent.putExtra("ServiceID", String.valueOf(11));
                intent.putExtra("ServiceName", R.string.credit_card);
            } else if (this.item.label.equals(this.owner.fragment.getResources().getString(R.string.loan_emi))) {
                intent = new Intent(this.owner.fragment.requireContext(), SelectOperatorNew.class);
                intent.putExtra("ServiceID", String.valueOf(12));
                intent.putExtra("ServiceName", R.string.loan_emi);
            } else if (this.item.label.equals(this.owner.fragment.getResources().getString(R.string.cable_tv))) {
                intent = new Intent(this.owner.fragment.requireContext(), SelectOperatorNew.class);
                intent.putExtra("ServiceID", String.valueOf(13));
                intent.putExtra("ServiceName", R.string.cable_tv);
            }
        } else {
            // Toast path: intent stays null, so no activity starts.
            Context context = this.owner.fragment.requireContext();
            AppUtils.showToast(context, this.owner.fragment.getResources().getString(R.string.coming_soon));
        }
        
        // Null here means either the toast was shown or the label matched nothing, and the tap
        // ends without navigation.
        if (intent != null)
            this.owner.fragment.startActivity(intent);
    }
}
