package com.fennotro.other_services.create_package;

import android.widget.Filter;

/**
 * The customer-type dropdown's filter: it filters nothing, so the dropdown keeps listing every
 * type whatever the field already shows (e.g. a type set when a package is renamed).
 */
public final class CustomerTypeFilter extends Filter {
    @Override
    protected FilterResults performFiltering(CharSequence constraint) {
        return new FilterResults();
    }

    @Override
    protected void publishResults(CharSequence constraint, FilterResults results) {
    }
}
