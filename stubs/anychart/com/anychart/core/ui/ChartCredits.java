/*
 * Part of the AnyChart replacement (com.github.AnyChart:AnyChart-Android; not served here): the chart's credits line (this replacement draws none).
 */
package com.anychart.core.ui;

public class ChartCredits {
    private boolean enabled;

    public void enabled(boolean enabled) {
        this.enabled = enabled;
    }
}
