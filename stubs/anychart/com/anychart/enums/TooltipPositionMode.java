/*
 * Part of the AnyChart replacement (com.github.AnyChart:AnyChart-Android; not served here): the TooltipPositionMode values the app names.
 */
package com.anychart.enums;

public enum TooltipPositionMode {
    POINT
}
