/*
 * Feeds the customer-type labels to the CreatePackage drop-down, drawing each in the txt view of
 * list_item, and returns a new CustomerTypeFilter on every getFilter call.
 */
package com.fennotro.other_services.create_package;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import com.fennotro.bvmpe.R;

import java.util.ArrayList;

public final class CustomerTypeAdapter extends ArrayAdapter<String> {
    public CustomerTypeAdapter(Context context, ArrayList<String> customerType) {
        super(context, R.layout.list_item, R.id.txt, customerType);
    }

    @Override
    public final Filter getFilter() {
        return new CustomerTypeFilter();
    }
}
