/*
 * Filters the MemberReport adapter as the search text changes, creating its MemberFilter on first
 * use; submitting the query adds nothing.
 */
package com.fennotro.reports;

import android.widget.SearchView;

public final class MemberReportQueryListener implements SearchView.OnQueryTextListener {
    public final MemberReport.MemberAdapter memberReport;
    public MemberReportQueryListener(MemberReport.MemberAdapter memberReport) {
        this.memberReport = memberReport;
    }
    @Override
    public final boolean onQueryTextChange(String newText) {
        // The filter is created once and kept on the adapter, so later text changes reuse it.
        if (memberReport.filter == null) {
            memberReport.filter = memberReport.new MemberFilter();
        }
        memberReport.filter.filter(newText);
        // Returning false leaves the SearchView to its default handling of the change.
        return false;
    }
    @Override
    public final boolean onQueryTextSubmit(String query) {
        return false;
    }
}
