/*
 * Filters the member adapter each time the search text changes; submitting the query adds nothing.
 */
package com.fennotro.other_services;

import android.widget.SearchView;

public final class FundTransferSearchListener implements SearchView.OnQueryTextListener {
    public final FundTransfer.MemberAdapter memberAdapter;

    public FundTransferSearchListener(FundTransfer.MemberAdapter memberAdapter) {
        this.memberAdapter = memberAdapter;
    }

    @Override
    public final boolean onQueryTextSubmit(String query) {
        return false;
    }

    @Override
    public final boolean onQueryTextChange(String query) {
        FundTransfer.MemberAdapter adapter = this.memberAdapter;
        // The filter is created on the first change and reused afterwards, so every keystroke goes
        // through the same filter instance.
        if (adapter.filter == null) {
            adapter.filter = adapter.new MemberFilter();
        }
        adapter.filter.filter(query);
        // Returning false leaves the search view's default handling in place.
        return false;
    }
}
