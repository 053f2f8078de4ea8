/*
 * Builds one pager fragment per page from a list of MobilePlan entries, choosing the fragment
 * class by each plan's getJio flag. Both classes get that plan's list under the plansList key. The
 * page count is given separately and is not read from the list.
 */
package com.fennotro.data;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.paymentmenu.MobilePlansFragment;
import app.paymentmenu.MobilePlansFragment2;

import java.util.ArrayList;

public final class PlansPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {
    public final int count;
    public final ArrayList<MobilePlan> plans;
    public final Boolean isDynamic;

    /**
     * The raw list is stored as ArrayList<MobilePlan>; an element of another type fails only when
     * getItem reads it. isDynamic is false here.
     */
    public PlansPagerAdapter(FragmentManager fm, int count, ArrayList plans) {
        super(fm);
        this.count = count;
        this.plans = plans;
        this.isDynamic = false;
    }

    public PlansPagerAdapter(FragmentManager fm, int count, ArrayList plans, Boolean isDynamic) {
        super(fm);
        this.count = count;
        this.plans = plans;
        this.isDynamic = isDynamic;
    }

    @Override
    public final Fragment getItem(int position) {
        Fragment fragment = null;
        Bundle bundle = null;
        // true uses the heading list with MobilePlansFragment2, false the details list with
        // MobilePlansFragment; a count larger than the list makes this get throw.
        if (plans.get(position).getJio()) {
            bundle = new Bundle();
            bundle.putSerializable("plansList", plans.get(position).getHeadingList());
            bundle.putBoolean("IsDynamicService", this.isDynamic);
            fragment = new MobilePlansFragment2();
        } else {
            bundle = new Bundle();
            bundle.putSerializable("plansList", plans.get(position).getDetailsList());
            bundle.putBoolean("IsDynamicService", this.isDynamic);
            fragment = new MobilePlansFragment();
        }
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public final int getCount() {
        return count;
    }

}
