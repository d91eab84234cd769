/*
 * Checks that SdkModuleStore's singleton builds "pushSettings" as a PushSettingsEntryPoint,
 * returns that same object on later lookups, throws ClassNotFoundException for the unlisted
 * "transfers" name, and puts the 2fa EntryPoint first among push receiver modules.
 */
package com.q2.app.q2_modules;

import static org.junit.Assert.*;

import com.q2.push.pushsettings.PushSettingsEntryPoint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SdkModuleStoreTest {
    @Test
    public void modulesComeFromTheSettingsOnceAndOthersAreNotFound() throws Exception {
        SdkModuleStore store = SdkModuleStore.INSTANCE;
        assertTrue(store.getUIModule("pushSettings") instanceof PushSettingsEntryPoint);
        assertSame(store.getUIModule("pushSettings"), store.getUIModule("pushSettings"));
        assertThrows(ClassNotFoundException.class, () -> store.getUIModule("transfers"));
        assertTrue(store.getPushReceiverModuleList().get(0) instanceof com.q2.q2_2fa.EntryPoint);
    }
}
