/*
 * Five constants naming push states; the enum has no fields or behaviour.
 */
package com.q2.module_interfaces;

public enum PushStatus {
    ON,

    OFF,

    N_A,

    DIFFERENT_USER_ENABLED,

    SYSTEM_ENROLLMENT_NEEDED;
}
