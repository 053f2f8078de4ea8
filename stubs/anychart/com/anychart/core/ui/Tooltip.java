/*
 * Part of the AnyChart replacement (com.github.AnyChart:AnyChart-Android; not served here): a tooltip's texts and where it stands.
 */
package com.anychart.core.ui;

import com.anychart.enums.Anchor;
import com.anychart.enums.Position;
import com.anychart.enums.TooltipPositionMode;

public class Tooltip {
    private String titleFormat = "{%X}";
    private String format = "{%Value}";
    private Position position = Position.CENTER_BOTTOM;
    private Anchor anchor = Anchor.CENTER_BOTTOM;
    private TooltipPositionMode positionMode = TooltipPositionMode.POINT;
    private double offsetX;
    private double offsetY;

    /**
     * This and the other setters return nothing, so calls can't be chained as with AnyChart's
     * Tooltip, whose setters return the tooltip itself.
     */
    public void titleFormat(String titleFormat) {
        this.titleFormat = titleFormat;
    }

    public void format(String format) {
        this.format = format;
    }

    public void position(Position position) {
        this.position = position;
    }

    public void anchor(Anchor anchor) {
        this.anchor = anchor;
    }

    public void positionMode(TooltipPositionMode positionMode) {
        this.positionMode = positionMode;
    }

    public void offsetX(Number offsetX) {
        this.offsetX = offsetX.doubleValue();
    }

    public void offsetY(Number offsetY) {
        this.offsetY = offsetY.doubleValue();
    }

    public String getTitleFormat() {
        return titleFormat;
    }

    public String getFormat() {
        return format;
    }

    public double getOffsetX() {
        return offsetX;
    }

    public double getOffsetY() {
        return offsetY;
    }
}
