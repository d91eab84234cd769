/*
 * Creates each module lazily, caches it, and hands it out by type. getModuleByType is
 * synchronized, so two threads cannot create the same module twice. The check-capture module is
 * offered only while its setting is on; the sign-on module is always available.
 */
package com.q2.app.core.modules;

import com.q2.app.core.CoreApplication;
import com.q2.app.core.utils.Settings;
import com.q2.inbound_sso.InboundSsoAuthModule;
import com.q2.module_interfaces.MrdcModule;
import com.q2.q2_mrdc_camera.EntryPoint;

/**
 * The app's modules by type, each created once. Whether a module is switched on is read from the
 * settings under its name.
 */
public class MobModuleStore {

    private static MobModuleStore instance;

    private InboundSsoAuthModule inboundSsoModule;
    private MrdcModule mrdcModule;

    public static synchronized MobModuleStore getInstance() {
        if (instance == null) {
            instance = new MobModuleStore();
        }
        return instance;
    }

    /**
     * parseBoolean is true only for "true", in any case; a missing setting or any other text
     * counts as off.
     */
    public boolean isModuleEnabled(String name) {
        return Boolean.parseBoolean(Settings.getInstance().getSetting(CoreApplication.getInstance(), name));
    }

    /**
     * Returns the module of that type as moduleClass, or null when it is not one.
     */
    public synchronized <T> T getModuleByType(Class<T> moduleClass, ModuleTypes type) {
        Object module = null;
        if (type == ModuleTypes.AUTH_INBOUND_SSO) {
            if (inboundSsoModule == null) {
                inboundSsoModule = new InboundSsoAuthModule(CoreApplication.getInstance());
            }
            module = inboundSsoModule;
        } else if (type == ModuleTypes.MRDC && isModuleEnabled("nativeMrdc")) {
            if (mrdcModule == null) {
                mrdcModule = new EntryPoint();
            }
            module = mrdcModule;
        }
        // isInstance is false for null, so an unmatched type or a disabled module yields null;
        // asking for MRDC while "nativeMrdc" is "false" gives null.
        return moduleClass.isInstance(module) ? moduleClass.cast(module) : null;
    }
}
