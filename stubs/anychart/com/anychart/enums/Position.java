/*
 * Part of the AnyChart replacement (com.github.AnyChart:AnyChart-Android; not served here): the Position values the app names.
 */
package com.anychart.enums;

public enum Position {
    CENTER_BOTTOM
}
