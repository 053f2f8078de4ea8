/*
 * Part of the AnyChart replacement (com.github.AnyChart:AnyChart-Android; not served here): a value axis and its labels.
 */
package com.anychart.core.axes;

import com.anychart.core.ui.LabelsFactory;

public class Linear {
    private final LabelsFactory labels = new LabelsFactory();

    public LabelsFactory labels() {
        return labels;
    }
}
