/*
 * Receives the list of Option entries that ApiResponseHandler parses for request type 0.
 */
package com.fennotro.data;

import java.util.ArrayList;

public interface ItemListCallback {
    void onItemsLoaded(ArrayList<Option> itemArrayList);
}
