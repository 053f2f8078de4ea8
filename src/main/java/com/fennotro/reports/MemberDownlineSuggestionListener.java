/*
 * Handles picked suggestions and submitted queries in the MemberDownline floating search box. A
 * picked suggestion becomes selectedMember, the downline list is swapped for the shimmer
 * placeholder, and a DownlineFetchTask loads that member's downline. A submitted query runs the
 * same search that typing runs.
 */
package com.fennotro.reports;

import android.view.View;

import com.arlib.floatingsearchview.FloatingSearchView;
import com.arlib.floatingsearchview.suggestions.model.SearchSuggestion;

import tasks.DownlineFetchTask;

public final class MemberDownlineSuggestionListener implements FloatingSearchView.OnSearchListener {
    public final MemberDownline memberDownline;
    public MemberDownlineSuggestionListener(MemberDownline memberDownline) {
        this.memberDownline = memberDownline;
    }

    @Override
    public final void onSuggestionClicked(SearchSuggestion searchSuggestion) {
        // The cast assumes every suggestion shown in this search view is a
        // MemberDownline.MemberFilter.
        memberDownline.selectedMember = (MemberDownline.MemberFilter) searchSuggestion;
        memberDownline.downlineList.setVisibility(View.GONE);
        memberDownline.shimmerLayout.setVisibility(View.VISIBLE);
        new DownlineFetchTask(memberDownline, memberDownline, memberDownline.selectedMember.getId(), memberDownline, 2).fetch();
        memberDownline.searchView.clearSearchFocus();
        // After focus is cleared, the chosen suggestion's text is written back into the box.
        memberDownline.searchView.setSearchText(searchSuggestion.toString());
    }

    @Override
    public final void onSearchAction(String currentQuery) {
        MemberDownline.search(memberDownline, currentQuery);
    }
}
