/*
 * Puts pendoEnabled and pendoApiKey into the shared Settings, then builds PendoSettingsData by
 * calling the Dagger factories directly, wiring the module's context factory into the data
 * factory, and checks that both values come through.
 */
package com.q2.pendo.dagger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.q2.app.core.utils.Settings;
import com.q2.pendo.PendoSettingsData;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The Pendo settings, served through the checked-in Dagger factories. */
@RunWith(RobolectricTestRunner.class)
public class PendoSettingsDataModuleTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void factoriesServeTheAppsPendoSettings() throws Exception {
        // Settings is a singleton, so it is updated before the module or the factories read it.
        Settings.getInstance().updateSettings(new JSONObject().put("pendoEnabled", true).put("pendoApiKey", "key-1"), app);
        PendoSettingsDataModule module = new PendoSettingsDataModule(app);

        PendoSettingsData data = PendoSettingsDataModule_PendoSettingsDataFactory
                .create(module, PendoSettingsDataModule_ContextFactory.create(module)).get();
        assertTrue(data.isEnabled());
        assertEquals("key-1", data.getApiKey());
    }
}
