/*
 * Replacement for FloatingSearchView (com.github.arimorty:floatingsearchview 2.1.1 is served, but built on the
 * pre-AndroidX support library, which cannot join this build): a search bar (home button, query field, progress
 * spinner) over a list of suggestions. Typing reports the query, the keyboard's search key reports a search, a
 * tapped suggestion is reported and the home button too.
 */
package com.arlib.floatingsearchview;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.arlib.floatingsearchview.suggestions.model.SearchSuggestion;

import java.util.List;

public class FloatingSearchView extends LinearLayout {
    public interface OnQueryChangeListener {
        /**
         * Gets only the new query, unlike the library's listener, which is passed both the old and
         * the new query.
         */
        void onSearchTextChanged(String newQuery);
    }

    public interface OnSearchListener {
        void onSuggestionClicked(SearchSuggestion searchSuggestion);

        void onSearchAction(String currentQuery);
    }

    public interface OnHomeActionClickListener {
        void onHomeClicked();
    }

    public interface OnMenuItemClickListener {
        /** The bar shows no menu of its own, so nothing calls this unless a caller does. */
        void onActionMenuItemSelected(MenuItem item);
    }

    private final EditText queryField;
    private final ProgressBar progress;
    private final LinearLayout suggestionList;
    private OnQueryChangeListener queryChangeListener;
    private OnSearchListener searchListener;
    private OnHomeActionClickListener homeActionClickListener;
    private OnMenuItemClickListener menuItemClickListener;
    private boolean settingText;

    public FloatingSearchView(Context context) {
        this(context, null);
    }

    public FloatingSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LinearLayout bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        ImageButton home = new ImageButton(context);
        home.setImageResource(android.R.drawable.ic_menu_revert);
        home.setBackground(null);
        home.setOnClickListener(v -> {
            if (homeActionClickListener != null) {
                homeActionClickListener.onHomeClicked();
            }
        });
        bar.addView(home);
        queryField = new EditText(context);
        queryField.setSingleLine(true);
        queryField.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        queryField.setHint(android.R.string.search_go);
        bar.addView(queryField, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        progress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        progress.setVisibility(GONE);
        bar.addView(progress);
        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        suggestionList = new LinearLayout(context);
        suggestionList.setOrientation(VERTICAL);
        addView(suggestionList, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        queryField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!settingText && queryChangeListener != null) {
                    queryChangeListener.onSearchTextChanged(s.toString());
                }
            }
        });
        queryField.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH && searchListener != null) {
                searchListener.onSearchAction(getQuery());
                return true;
            }
            return false;
        });
    }

    public void setOnQueryChangeListener(OnQueryChangeListener listener) {
        queryChangeListener = listener;
    }

    public void setOnSearchListener(OnSearchListener listener) {
        searchListener = listener;
    }

    public void setOnHomeActionClickListener(OnHomeActionClickListener listener) {
        homeActionClickListener = listener;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        menuItemClickListener = listener;
    }

    public String getQuery() {
        return queryField.getText().toString();
    }

    /** Puts text in the query field without reporting it as typed. */
    public void setSearchText(CharSequence text) {
        settingText = true;
        queryField.setText(text);
        queryField.setSelection(queryField.length());
        settingText = false;
    }

    /** Shows these suggestions, one row each, in place of the ones shown. */
    public void swapSuggestions(List<? extends SearchSuggestion> suggestions) {
        suggestionList.removeAllViews();
        for (SearchSuggestion suggestion : suggestions) {
            TextView row = new TextView(getContext());
            int padding = (int) (12 * getResources().getDisplayMetrics().density);
            row.setPadding(padding, padding, padding, padding);
            row.setText(suggestion.getBody());
            row.setOnClickListener(v -> {
                if (searchListener != null) {
                    searchListener.onSuggestionClicked(suggestion);
                }
            });
            suggestionList.addView(row);
        }
    }

    public void clearSuggestions() {
        suggestionList.removeAllViews();
    }

    public void showProgress() {
        progress.setVisibility(VISIBLE);
    }

    public void hideProgress() {
        progress.setVisibility(GONE);
    }

    public void setSearchFocused(boolean focused) {
        if (focused) {
            queryField.requestFocus();
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.showSoftInput(queryField, 0);
            }
        } else {
            clearSearchFocus();
        }
    }

    /** Leaves the query field, hides the keyboard and the suggestions. */
    public void clearSearchFocus() {
        queryField.clearFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(queryField.getWindowToken(), 0);
        }
        clearSuggestions();
    }
}
