/*
 * Checks how URLManipulator.addMobileParameters turns a settings JSON object into fw, target,
 * cversion and native query parameters and adds them to a web app URL.
 */
package com.q2.app.core.online.utils;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The mobile query parameters of the web app's URL. */
@RunWith(RobolectricTestRunner.class)
public class URLManipulatorTest {

    @Test
    public void addsTheParametersAfterTheQueryAndBeforeTheRoute() throws Exception {
        // With nativeLogin and push both true, native becomes "login,push" in that order, and the
        // new parameters go between the existing "?lang=en" and the "#/home" route.
        JSONObject settings = new JSONObject().put("frameworkVersion", "4.6.0").put("versionName", "5.9")
                .put("nativeLogin", true).put("push", true);
        assertEquals("http://h/uux.aspx?lang=en&fw=4.6.0&target=android&cversion=5.9&native=login,push#/home",
                new URLManipulator(settings).addMobileParameters("http://h/uux.aspx?lang=en#/home"));
    }

    @Test
    public void keepsParametersAlreadyGiven() throws Exception {
        JSONObject settings = new JSONObject().put("frameworkVersion", "1").put("versionName", "2");
        // With neither feature flag set, native is still added but left empty, and the target=web
        // already in the URL keeps its value instead of becoming android.
        assertEquals("http://h/?target=web&fw=1&cversion=2&native=",
                new URLManipulator(settings).addMobileParameters("http://h/?target=web"));
    }
}
