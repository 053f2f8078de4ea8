package com.fennotro.data;

/**
 * A menu tile: its icon resource and title. Tiles of the app's own menus carry no image from the
 * server, so image stays null and the icon is shown.
 */
public class MenuItem2 {

    public final int icon;
    public final int iconRes;
    public final String title;
    public final String image = null;

    public MenuItem2(int icon, String title) {
        this.icon = icon;
        this.iconRes = icon;
        this.title = title;
    }
}
