package com.fennotro.recharge.adisrecharge;

import java.io.Serializable;

/**
 * One channel of a DTH package: its name and logo URL.
 */
public class DTHChannelDetails implements Serializable {

    private final String channelname;
    private final String logo;

    public DTHChannelDetails(String channelname, String logo) {
        this.channelname = channelname;
        this.logo = logo;
    }

    public String getChannelname() {
        return channelname;
    }

    public String getLogo() {
        return logo;
    }
}
