/*
 * Keys for MobModuleStore.getModuleByType; each value selects one cached module there.
 */
package com.q2.app.core.modules;

/**
 * The kinds of module the app looks up in {@link MobModuleStore}.
 */
public enum ModuleTypes {
    AUTH_INBOUND_SSO,
    /** The check-capture camera module ({@link com.q2.module_interfaces.MrdcModule}), on with "nativeMrdc". */
    MRDC
}
