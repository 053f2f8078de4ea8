/*
 * Part of the AnyChart replacement (com.github.AnyChart:AnyChart-Android; not served here): the HoverMode values the app names.
 */
package com.anychart.enums;

public enum HoverMode {
    BY_X
}
