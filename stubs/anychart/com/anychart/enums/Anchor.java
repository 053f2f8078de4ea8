/*
 * Part of the AnyChart replacement (com.github.AnyChart:AnyChart-Android; not served here): the Anchor values the app names.
 */
package com.anychart.enums;

public enum Anchor {
    CENTER_BOTTOM
}
