/*
 * Replacement for FloatingSearchView's suggestion type (com.github.arimorty:floatingsearchview is served only on the
 * pre-AndroidX support library, which cannot join this build): one row of the suggestion list, showing its body.
 */
package com.arlib.floatingsearchview.suggestions.model;

import android.os.Parcelable;

public interface SearchSuggestion extends Parcelable {
    String getBody();
}
