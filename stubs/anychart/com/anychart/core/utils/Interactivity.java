/*
 * Part of the AnyChart replacement (com.github.AnyChart:AnyChart-Android; not served here): how the chart reacts to the pointer.
 */
package com.anychart.core.utils;

import com.anychart.enums.HoverMode;

public class Interactivity {
    private HoverMode hoverMode = HoverMode.BY_X;

    public void hoverMode(HoverMode hoverMode) {
        this.hoverMode = hoverMode;
    }
}
