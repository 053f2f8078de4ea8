/*
 * Part of the AnyChart replacement (com.github.AnyChart:AnyChart-Android; not served here): a linear value scale; a set minimum fixes the bottom of the y axis.
 */
package com.anychart.scales;

public class Linear {
    private Number minimum;

    public void minimum(Number minimum) {
        this.minimum = minimum;
    }

    public Number getMinimum() {
        return minimum;
    }
}
