/*
 * Callback that receives a list of Circle objects through onCircles.
 */
package com.fennotro.data;

import java.util.ArrayList;

public interface CircleListener {
    void onCircles(ArrayList<Circle> circles);
}
