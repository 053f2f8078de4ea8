/*
 * Part of the AnyChart replacement (com.github.AnyChart:AnyChart-Android; not served here): a column series: its points, colour and tooltip.
 */
package com.anychart.core.cartesian.series;

import android.graphics.Color;

import com.anychart.chart.common.dataentry.DataEntry;
import com.anychart.core.ui.Tooltip;

import java.util.List;

public class Column {
    private final List<DataEntry> data;
    private final Tooltip tooltip = new Tooltip();
    private int color = 0xFF64B5F6;

    public Column(List<DataEntry> data) {
        this.data = data;
    }

    public List<DataEntry> data() {
        return data;
    }

    /** color: a colour string such as "#3F51B5". */
    public void color(String color) {
        this.color = Color.parseColor(color);
    }

    public int getColor() {
        return color;
    }

    public Tooltip tooltip() {
        return tooltip;
    }
}
