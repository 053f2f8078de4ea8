package aeps;

/**
 * The state an RD service reports for its fingerprint device (READY when a capture can start)
 * and its message.
 */
public final class RdDeviceInfo {
    public final String status;
    public final String info;

    public RdDeviceInfo(String status, String info) {
        this.status = status;
        this.info = info;
    }
}
