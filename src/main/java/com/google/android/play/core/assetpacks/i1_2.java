package com.google.android.play.core.assetpacks;

/**
 * The state an RD service reports for its fingerprint device (READY when a capture can start)
 * and its message.
 */
public final class i1_2 {
    public final String status;
    public final String info;

    public i1_2(String status, String info) {
        this.status = status;
        this.info = info;
    }
}
