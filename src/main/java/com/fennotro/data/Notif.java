/*
 * Serializable holder for one notification's date, title, body, image and type, all plain text
 * with unchecked getters and setters.
 */
package com.fennotro.data;

import java.io.Serializable;

/**
 * Being Serializable, a whole Notif can be put into a Bundle or Intent as one extra.
 */
public class Notif implements Serializable {

    private String notif_date;
    private String notif_title;
    private String notif_body;
    private String notif_image;
    private String notif_type;

    /**
     * All five parameters are Strings, so passing them out of order still compiles; the order is
     * date, title, body, image, type.
     */
    public Notif(String notif_date, String notif_title, String notif_body, String notif_image, String notif_type) {
        this.notif_date = notif_date;
        this.notif_title = notif_title;
        this.notif_body = notif_body;
        this.notif_image = notif_image;
        this.notif_type = notif_type;
    }

    public String getNotif_body() {
        return notif_body;
    }

    public String getNotif_date() {
        return notif_date;
    }

    public String getNotif_image() {
        return notif_image;
    }

    public String getNotif_title() {
        return notif_title;
    }

    public String getNotif_type() {
        return notif_type;
    }

    public void setNotif_body(String notif_body) {
        this.notif_body = notif_body;
    }

    public void setNotif_date(String notif_date) {
        this.notif_date = notif_date;
    }

    public void setNotif_image(String notif_image) {
        this.notif_image = notif_image;
    }

    public void setNotif_title(String notif_title) {
        this.notif_title = notif_title;
    }

    public void setNotif_type(String notif_type) {
        this.notif_type = notif_type;
    }
}
