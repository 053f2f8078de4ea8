/*
 * Delivers nine values in one call, all as strings, including the enabled flags for personal and
 * bank details.
 */
package com.fennotro.data;

// Callback receiving nine string values
public interface NineFieldCallback {
    void onSubmit(String phoneNo, String personalDetailsEnabled,
                  String dob, String gender,
                  String bankEnabled, String bankName, String accountNo, String ifscCode,
                  String accountType);
}
