package com.fennotro.data;

import java.util.ArrayList;
import java.util.HashMap;

// Callback interface for async operations returning a list of parsed items
public interface ListResultListener {
    /**
     * Receives parsed rows, each as a map of string keys to values.
     */
    void onList(ArrayList<HashMap<String, String>> list);
}
