/*
 * Carries one search suggestion (an id, the text to show and its kind) through the floating search
 * view, which reads the text through getBody. SearchSuggestion makes it Parcelable, so
 * writeToParcel and the Parcel constructor must handle the three strings in the same order: id,
 * name, type.
 */
package com.fennotro.ecommerce.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.arlib.floatingsearchview.suggestions.model.SearchSuggestion;

/**
 * A search suggestion of the shop: what it names (id and text) and its kind (product, brand,
 * sub-category). The suggestion list shows the text.
 */
public class SearchFilter implements SearchSuggestion {

    private final String id;
    private final String name;
    private final String type;

    public SearchFilter(String id, String name, String type) {
        this.id = id;
        this.name = name;
        this.type = type;
    }

    /**
     * Java evaluates arguments left to right, so the first string read becomes id, matching the
     * order writeToParcel writes them.
     */
    public SearchFilter(Parcel parcel) {
        this(parcel.readString(), parcel.readString(), parcel.readString());
    }

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    @Override
    public String getBody() {
        return name;
    }

    @Override
    public int describeContents() {
        // The object holds no file descriptors, so no content flags are set.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(id);
        parcel.writeString(name);
        parcel.writeString(type);
    }

    /**
     * Android looks up this static field by the name CREATOR to rebuild instances from a Parcel;
     * renaming or removing it breaks unparcelling.
     */
    public static final Parcelable.Creator<SearchFilter> CREATOR = new Parcelable.Creator<SearchFilter>() {
        @Override
        public SearchFilter createFromParcel(Parcel in) {
            return new SearchFilter(in);
        }

        @Override
        public SearchFilter[] newArray(int size) {
            return new SearchFilter[size];
        }
    };
}
