package listeners;

/**
 * Receives the member's UTI (PAN service) status from UtiStatusRequest: the status code ("0" not
 * registered, "1" request submitted, "2" registered, "3" rejected), the PSA id, and the pending and
 * submitted hard-copy counts.
 */
public interface ValidationListener {
    void applyStatus(String status, String psaId, String hardCopyPending, String hardCopySubmitted);
}
