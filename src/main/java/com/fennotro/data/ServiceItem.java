package com.fennotro.data;

/**
 * A service tile: its icon and its title. A tile with icon 0 and an empty title fills up a grid
 * row and stays invisible.
 */
public class ServiceItem {

    public final int iconRes;
    public final int iconResId;
    public final String label;
    public final String name;

    public ServiceItem(int iconRes, String title) {
        this.iconRes = iconRes;
        this.iconResId = iconRes;
        this.label = title;
        this.name = title;
    }

    public int getIconRes() {
        return iconRes;
    }

    public String getTitle() {
        return label;
    }

    /** Tiles of the app's own services show their icon resource, never an image from the server. */
    public String getImageUrl() {
        return null;
    }
}
