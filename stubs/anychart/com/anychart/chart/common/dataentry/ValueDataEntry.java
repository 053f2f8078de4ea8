/*
 * Part of the AnyChart replacement (com.github.AnyChart:AnyChart-Android; not served here): a point given as an x name and a number.
 */
package com.anychart.chart.common.dataentry;

public class ValueDataEntry extends DataEntry {
    public ValueDataEntry(String x, Number value) {
        super(x, value);
    }
}
