package com.q2.app.q2_modules;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.q2.push.pushsettings.PushSettingsEntryPoint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SdkModuleStoreTest {
    @Test
    public void uiModulesComeFromTheSettingsOnceAndOthersAreNotFound() throws Exception {
        assertTrue(SdkModuleStore.INSTANCE.getUIModule("pushSettings") instanceof PushSettingsEntryPoint);
        assertSame(SdkModuleStore.INSTANCE.getUIModule("pushSettings"), SdkModuleStore.INSTANCE.getUIModule("pushSettings"));
        assertThrows(ClassNotFoundException.class, () -> SdkModuleStore.INSTANCE.getUIModule("transfers"));
        assertTrue(SdkModuleStore.INSTANCE.getPushReceiverModuleList().get(0) instanceof com.q2.q2_2fa.EntryPoint);
    }
}
