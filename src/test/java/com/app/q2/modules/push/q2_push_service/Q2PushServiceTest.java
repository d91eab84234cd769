/*
 * Drives Q2PushService against a local MobileWsServer under Robolectric. setUp points the web
 * service at the stub and stores token-1. Each test enrolls through a helper that waits on the
 * asynchronous callback. Assertions check the server's push target, the last HTTP request and the
 * push preferences file directly. The tests cover enrollment, category updates, unenrollment with
 * and without the server, two-way sync by change time, and moving a legacy plain token to its
 * secure key.
 */
package com.app.q2.modules.push.q2_push_service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.app.q2.modules.push.q2_push_service.data.PushDataRepositoryImpl;
import com.app.q2.modules.push.q2_push_service.networking.PushWebserviceImpl;
import com.apiguard3.APIGuard;
import com.google.gson.JsonObject;
import com.q2.app.ws.ServiceBuilder;
import com.q2.module_interfaces.PushStatus;
import com.q2.sdk_interfaces.SdkUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.MobileWsServer;

@RunWith(RobolectricTestRunner.class)
public class Q2PushServiceTest {
    private MobileWsServer server;
    private Context app;
    private SharedPreferences prefs;
    private Q2PushService push;
    /**
     * The enroll callback fills these slots in order: status, token, device id, nickname, error.
     * unenroll reuses slot 0 for its result and slot 4 for its error.
     */
    private final Object[] result = new Object[5];

    @Before
    public void setUp() throws IOException {
        server = startServer();
        // Set to "42" here; enrollCreatesTargetAndTurnsPushOn expects getPushUserId to return 42.
        ServiceBuilder.setQ2Token("42");
        app = RuntimeEnvironment.getApplication();
        // The push preferences file, read directly to check what was stored and in what form.
        prefs = app.getSharedPreferences("com.q2.push.data.push_storage", Context.MODE_PRIVATE);
        push = Q2PushService.getInstance(new SdkUtils());
        new PushDataRepositoryImpl(app).saveFcmPushToken("token-1"); // as onNewToken stores it
    }

    @After
    public void tearDown() {
        server.stop();
        // Resets ServiceBuilder's static fields, so the next test's startServer sets the base URL
        // afresh.
        ServiceBuilder.resetStaticFields();
    }

    public static MobileWsServer startServer() throws IOException {
        // Port 0 lets the stub pick a free port, which then goes into the base URL.
        MobileWsServer server = new MobileWsServer().start(0);
        ServiceBuilder.initMainService("http://127.0.0.1:" + server.port(), new APIGuard());
        return server;
    }

    public static void await(BooleanSupplier done) throws InterruptedException {
        // Polls for up to 10 seconds and idles the main looper every 10 ms, so callbacks posted
        // there run; a timeout fails the test.
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private void enroll(String nickname) throws InterruptedException {
        // Clearing the status slot first makes await wait for this enrollment, not an earlier one.
        result[0] = null;
        // The three flags are account alerts, security alerts and SAC, as
        // enrollCreatesTargetAndTurnsPushOn shows: true, false, true leaves security alerts off.
        push.enroll(nickname, true, false, true, (status, token, deviceId, nick, error) -> {
            result[0] = status; result[1] = token; result[2] = deviceId; result[3] = nick; result[4] = error;
        });
        await(() -> result[0] != null);
    }

    private JsonObject target() {
        return server.pushTarget(push.getPushDeviceID());
    }

    @Test
    public void enrollCreatesTargetAndTurnsPushOn() throws Exception {
        enroll("My phone");

        assertEquals(PushStatus.ON.ordinal(), result[0]);
        assertEquals("token-1", result[1]);
        assertEquals(push.getPushDeviceID(), result[2]);
        assertEquals("My phone", result[3]);
        assertEquals("POST /mobilews/pushTargets/" + push.getPushDeviceID(), last());
        assertEquals("token-1", target().get("gcmToken").getAsString());
        assertEquals(1, prefs.getInt("com.q2.push.data.push_state", 0));
        assertEquals("token-1", push.getFCMToken());
        // getFCMToken returns the token, yet the plain text appears nowhere in the preferences.
        assertFalse(prefs.getAll().toString().contains("token-1"));
        assertEquals("My phone", push.getDeviceNickname());
        assertTrue(push.getPushEnabledForAccountAlerts() && push.getPushEnabledForSAC());
        assertFalse(push.getPushEnabledForSecAlerts());
        assertEquals(42, push.getPushUserId());
        assertTrue(new PushDataRepositoryImpl(app).getPushLastModifiedDate() > 0);
    }

    @Test
    public void enrollUpdatesKnownTargetAndUndeletesDeletedOne() throws Exception {
        enroll("My phone");
        // A second enroll against a known target sends PUT instead of POST and carries the new
        // nickname.
        enroll("New name");
        assertEquals("PUT /mobilews/pushTargets/" + push.getPushDeviceID(), last());
        assertEquals("New name", target().get("nickName").getAsString());

        // The target is deleted on the server only; a null callback reports nothing back, so the
        // test polls the target.
        new PushWebserviceImpl().deletePushTarget(push.getPushDeviceID(), null);
        await(() -> target().get("deleted").getAsBoolean());
        // Enrolling against a deleted target sends the undelete request, which clears its deleted
        // flag.
        enroll("New name");
        assertEquals("PUT /mobilews/pushTargets/" + push.getPushDeviceID() + "/undelete", last());
        assertFalse(target().get("deleted").getAsBoolean());
    }

    private String last() {
        List<String> requests = server.requests();
        return requests.get(requests.size() - 1);
    }

    @Test
    public void updateEnablesWithNewCategories() throws Exception {
        enroll("My phone");
        // The second flag turns security alerts on and the third turns SAC off, as the assertions
        // check.
        push.update("My phone", false, true, false);
        await(() -> target().get("useForSecAlerts").getAsBoolean() && push.getPushEnabledForSecAlerts());
        assertFalse(push.getPushEnabledForSAC());
    }

    @Test
    public void unenrollTurnsPushOffOnServerAndDevice() throws Exception {
        enroll("My phone");
        push.unenroll((ok, error) -> result[0] = ok);
        await(() -> Boolean.TRUE.equals(result[0]));

        assertFalse(target().get("enabled").getAsBoolean());
        assertEquals(2, prefs.getInt("com.q2.push.data.push_state", 0));
        // Unenrolling keeps the token and nickname; only the stored state moves to 2.
        assertEquals("token-1", push.getFCMToken());
        assertEquals("My phone", push.getDeviceNickname());
    }

    @Test
    public void unenrollWithServerDownStillTurnsPushOffLocally() throws Exception {
        enroll("My phone");
        server.stop();
        push.unenroll((ok, error) -> { result[0] = ok; result[4] = error; });
        await(() -> result[0] == Boolean.FALSE);

        assertNotNull(result[4]);
        assertFalse(push.pushIsEnabled());
        assertEquals(2, prefs.getInt("com.q2.push.data.push_state", 0));

        // syncPush then compares change times, finds the device newer and sends its disabled state
        // to the server.
        server.start(server.port()); // back with its target, older than the device's change
        push.syncPush();
        await(() -> !target().get("enabled").getAsBoolean());
    }

    @Test
    public void syncTakesServerValuesWhenServerIsNewer() throws Exception {
        enroll("My phone");
        // Changing the target through the web service makes the server's copy newer than the
        // device's.
        new PushWebserviceImpl().updatePushTarget(push.getPushDeviceID(), "token-1", "Renamed", false, null, null);
        await(() -> target().get("nickName").getAsString().equals("Renamed"));
        push.syncPush();
        await(() -> "Renamed".equals(push.getDeviceNickname()));
        // The server's values win: its nickname is taken and the local state becomes 2, as after
        // unenroll.
        assertEquals(2, prefs.getInt("com.q2.push.data.push_state", 0));

        new PushWebserviceImpl().deletePushTarget(push.getPushDeviceID(), null);
        await(() -> target().get("deleted").getAsBoolean());
        push.syncPush();
        // A target deleted on the server leads sync to state 3 and drops the stored FCM token.
        await(() -> prefs.getInt("com.q2.push.data.push_state", 0) == 3);
        assertNull(push.getFCMToken());
    }

    @Test
    public void syncUpdatesServerWhenDeviceChanged() throws Exception {
        enroll("My phone");
        int sent = server.requests().size();
        push.syncPush(); // device and server agree: only the GET
        long end = System.currentTimeMillis() + 500;
        // Waits 500 ms so that any extra request from sync would arrive before the count is
        // checked.
        await(() -> System.currentTimeMillis() > end);
        assertEquals(sent + 1, server.requests().size());
        assertEquals("GET /mobilews/pushTargets/" + push.getPushDeviceID(), last());

        // Changing the token locally makes the device newer, so the next sync sends the token.
        new PushDataRepositoryImpl(app).saveFcmPushToken("token-2");
        push.syncPush();
        await(() -> target().get("gcmToken").getAsString().equals("token-2"));

        server.stop();
        server = startServer(); // a server that does not know the device
        push.syncPush();
        // Sync creates the missing target, and the assertion below checks it is enabled.
        await(() -> target() != null);
        assertTrue(target().get("enabled").getAsBoolean());
    }

    @Test
    public void legacyPlainTokenMovesToSecureKey() {
        // Leaves only the token, as plain text under the legacy key.
        prefs.edit().clear().putString("com.q2.push.data.gcm_push_token", "legacy").commit();

        // The first read returns the plain value, removes the legacy key and stores something
        // other than the plain text under the secure key. The second read gets the same token from
        // there.
        assertEquals("legacy", push.getFCMToken());
        assertFalse(prefs.contains("com.q2.push.data.gcm_push_token"));
        assertNotEquals("legacy", prefs.getString("com.q2.push.data.gcm_push_token_secure", null));
        assertEquals("legacy", push.getFCMToken());
    }

    @Test
    public void enrollWithServerUnreachableFailsAndKeepsStorage() throws Exception {
        // With no token, enroll fails before any request is sent.
        new PushDataRepositoryImpl(app).saveFcmPushToken(null);
        enroll("My phone");
        assertEquals(PushStatus.OFF.ordinal(), result[0]);
        assertNotNull(result[4]);
        assertTrue(server.requests().isEmpty());

        new PushDataRepositoryImpl(app).saveFcmPushToken("token-1");
        server.stop();
        // With a token but the server stopped, enroll fails and writes nothing: push stays
        // uninitialized and no nickname is stored.
        enroll("My phone");

        assertEquals(PushStatus.OFF.ordinal(), result[0]);
        assertNotNull(result[4]);
        assertFalse(push.pushHasBeenInitialized());
        assertFalse(prefs.contains("com.q2.push.data.device_nickname"));
    }
}
