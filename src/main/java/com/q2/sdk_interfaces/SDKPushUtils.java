/*
 * Read-only push queries; SdkUtils.getSDKPushUtils returns Q2PushService as this interface.
 */
package com.q2.sdk_interfaces;

/** The push state that modules read. */
public interface SDKPushUtils {
    boolean isEnabledForSAC();

    String getDeviceNickname();

    boolean isPushEnabled();

    int getPushUserId();

    boolean isPushEnabledAtOS();
}
