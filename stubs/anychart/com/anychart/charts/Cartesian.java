/*
 * Part of the AnyChart replacement (com.github.AnyChart:AnyChart-Android; not served here): a chart with x and y axes holding column series, and the settings the app gives it.
 */
package com.anychart.charts;

import com.anychart.chart.common.dataentry.DataEntry;
import com.anychart.core.axes.Linear;
import com.anychart.core.cartesian.series.Column;
import com.anychart.core.ui.ChartCredits;
import com.anychart.core.ui.Tooltip;
import com.anychart.core.utils.Interactivity;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class Cartesian {
    private final List<Column> columns = new ArrayList<>();
    private final ChartCredits credits = new ChartCredits();
    private final Interactivity interactivity = new Interactivity();
    private final Tooltip tooltip = new Tooltip();
    private final com.anychart.scales.Linear yScale = new com.anychart.scales.Linear();
    private final List<Linear> yAxes = new ArrayList<>();
    private boolean animation = true;

    public Column column(List<DataEntry> data) {
        Column column = new Column(data);
        columns.add(column);
        return column;
    }

    public List<Column> columns() {
        return columns;
    }

    public void animation(boolean enabled) {
        animation = enabled;
    }

    public ChartCredits credits() {
        return credits;
    }

    public Interactivity interactivity() {
        return interactivity;
    }

    public Tooltip tooltip() {
        return tooltip;
    }

    public com.anychart.scales.Linear yScale() {
        return yScale;
    }

    public Linear yAxis(int index) {
        while (yAxes.size() <= index) {
            yAxes.add(new Linear());
        }
        return yAxes.get(index);
    }

    /**
     * Fills a format string: {%Value} becomes the value (two decimals at most, no group separator), {%X} the x name;
     * other {...} settings are dropped. A null format gives the plain value.
     */
    public static String format(String format, double value, String x) {
        String number = new DecimalFormat("0.##", java.text.DecimalFormatSymbols.getInstance(Locale.US)).format(value);
        if (format == null) {
            return number;
        }
        return format.replace("{%Value}", number).replace("{%X}", x == null ? "" : x).replaceAll("\\{[^}]*\\}", "");
    }
}
