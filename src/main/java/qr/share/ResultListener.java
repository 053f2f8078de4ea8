/*
 * Callback that receives a store id, a user name and a mobile number together.
 */
package qr.share;

public interface ResultListener {
    void onResult(String storeId, String userName, String mobileNumber);
}
