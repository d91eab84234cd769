/*
 * Receives the id that SdkUtils.getCurrentUserId reads from secure storage.
 */
package com.q2.sdk_interfaces;

public interface GetUserIdCallback {
    void value(String userId);
}
