/*
 * Part of the AnyChart replacement (com.github.AnyChart:AnyChart-Android; not served here): the labels of an axis and their format.
 */
package com.anychart.core.ui;

public class LabelsFactory {
    private String format;

    public void format(String format) {
        this.format = format;
    }

    public String getFormat() {
        return format;
    }
}
