/*
 * Opens UserAuthorizationActivity under Robolectric and checks its buttons. Confirm and deny post
 * an answer to a local MobileWsServer and finish the activity, and the explanation button starts
 * ExplanationActivity. Both ways the activity gets its request are covered: a Q22faRemoteMessage
 * put into the intent by the companion's getIntent, and plain string extras under the push's own
 * keys. In the second case the activity maps those keys to the same answer fields. Each test gets
 * a fresh server on a free port, and ServiceBuilder is pointed at it before the activity sends
 * anything.
 */
package com.q2.q2_2fa.userauthorization;

import static com.q2.q2_2fa.TwoFactorTestSupport.awaitAnswers;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.apiguard3.APIGuard;
import com.google.gson.JsonObject;
import com.q2.app.ws.ServiceBuilder;
import com.q2.q2_2fa.R;
import com.q2.q2_2fa.data.Q22faRemoteMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

import stubserver.MobileWsServer;

@RunWith(RobolectricTestRunner.class)
public class UserAuthorizationActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private MobileWsServer server;

    @Before
    public void setUp() throws Exception {
        server = new MobileWsServer().start(0);
        // Must run before the activity is built, since its buttons post through this service.
        ServiceBuilder.initMainService("http://127.0.0.1:" + server.port(), new APIGuard());
    }

    @After
    public void tearDown() {
        // Stops the server so its port is freed between tests.
        server.stop();
    }

    private UserAuthorizationActivity open(Intent intent) {
        // setup() runs create, start and resume, so the views exist and can be clicked when this
        // returns.
        return Robolectric.buildActivity(UserAuthorizationActivity.class, intent).setup().get();
    }

    private static Intent requestIntent(Application app) {
        Map<String, String> data = new HashMap<>();
        data.put("device_id", "device-111");
        // The asserts below read only the body text and the code 111; the other strings are passed
        // as they stand.
        Q22faRemoteMessage request = new Q22faRemoteMessage("SAC_VIA_PUSH", "", "Approve sign-in 111?",
                data, "", "SAC_NOTIFY_CH", "PRIORITY_MAX", "SAC_ACTIVITY", "111", "guid-111");
        // getIntent is a Kotlin companion method, hence the Companion reference from Java.
        return UserAuthorizationActivity.Companion.getIntent(app, request);
    }

    @Test
    public void confirmPostsApprovalAndCloses() throws Exception {
        UserAuthorizationActivity activity = open(requestIntent(app));
        assertEquals("Approve sign-in 111?",
                ((TextView) activity.findViewById(R.id.user_auth_text)).getText().toString());

        // The answer may reach the server after the click returns, so it is awaited below rather
        // than read at once.
        activity.findViewById(R.id.confirm_auth_button).performClick();

        // Finishing is asserted right after the click, before any wait for the server.
        assertTrue(activity.isFinishing());
        JsonObject answer = awaitAnswers(server, 1).get(0);
        assertTrue(answer.get("approved").getAsBoolean());
        assertEquals("111", answer.get("authenticationCode").getAsString());
    }

    @Test
    public void openedFromPlainExtrasMapsThemAndDenyPostsRefusal() throws Exception {
        // No Q22faRemoteMessage extra here: the request arrives as the push's raw keys under the
        // SAC_ACTIVITY action.
        Intent intent = new Intent("SAC_ACTIVITY").setClass(app, UserAuthorizationActivity.class)
                .putExtra("body", "Approve sign-in 333?")
                .putExtra("authentication_code", "333")
                .putExtra("session_guid", "guid-333")
                .putExtra("device_id", "device-333");
        UserAuthorizationActivity activity = open(intent);
        assertEquals("Approve sign-in 333?",
                ((TextView) activity.findViewById(R.id.user_auth_text)).getText().toString());

        activity.findViewById(R.id.deny_auth_button).performClick();

        assertTrue(activity.isFinishing());
        JsonObject answer = awaitAnswers(server, 1).get(0);
        assertFalse(answer.get("approved").getAsBoolean());
        assertEquals("333", answer.get("authenticationCode").getAsString());
        // The answer uses camelCase names: session_guid becomes sessionGuid and device_id becomes
        // deviceId.
        assertEquals("guid-333", answer.get("sessionGuid").getAsString());
        assertEquals("device-333", answer.get("deviceId").getAsString());
    }

    @Test
    public void explanationButtonOpensTheExplanation() {
        UserAuthorizationActivity activity = open(requestIntent(app));

        activity.findViewById(R.id.explanation_button).performClick();

        // The explanation is started from the authorization activity; this test does not require
        // that activity to finish.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ExplanationActivity.class.getName(), started.getComponent().getClassName());
        ExplanationActivity explanation =
                Robolectric.buildActivity(ExplanationActivity.class, started).setup().get();
        // Not finishing at setup means ExplanationActivity accepted that intent.
        assertFalse(explanation.isFinishing());
    }
}
