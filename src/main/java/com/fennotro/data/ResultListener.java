/*
 * Receives a loaded list in which each row is a string-to-string map.
 */
package com.fennotro.data;

import java.util.ArrayList;
import java.util.HashMap;

public interface ResultListener {
    void onListLoaded(ArrayList<HashMap<String, String>> list);
}
