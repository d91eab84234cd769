/*
 * Base class for the push screen tests. Before each test it starts a stub web service, points
 * ServiceBuilder at it, and gives PushMessagingService the token "token-1". After each test it
 * clears the q2token and stops the server. Subclasses use waitUntil for asynchronous callbacks,
 * enrollAs to set up an enrolled user, and push() and enabledOnServer to read the resulting state.
 */
package com.q2.push;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.apiguard3.APIGuard;
import com.app.q2.modules.push.q2_push_service.Q2PushService;
import com.app.q2.modules.push.q2_push_service.firebase.PushMessagingService;
import com.q2.app.ws.ServiceBuilder;
import com.q2.sdk_interfaces.SdkUtils;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import stubserver.MobileWsServer;

/** The stub web service, a push token from the host, and waits for the service's answers. */
public abstract class PushScreensTestBase {
    protected Application app;
    protected MobileWsServer server;

    @Before
    public void startWebService() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = new MobileWsServer().start(0);
        ServiceBuilder.initMainService("http://127.0.0.1:" + server.port(), new APIGuard());
        // The push service receives the token that later comes back as the fcm_token result extra.
        Robolectric.buildService(PushMessagingService.class).create().get().onNewToken("token-1");
    }

    @After
    public void stopWebService() {
        // The q2token is static in ServiceBuilder, so it is cleared here or a user id from
        // enrollAs would reach the next test.
        ServiceBuilder.setQ2Token("");
        server.stop();
    }

    protected static void waitUntil(BooleanSupplier done) throws InterruptedException {
        // The loop checks up to 500 times at 10 ms each, about five seconds, idling the main
        // looper every round so callbacks posted there can run. A last check then throws
        // AssertionError if the condition still fails.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        if (!done.getAsBoolean()) throw new AssertionError("timed out");
    }

    /** Enrolls this device for the user the web service sees (q2token userId). */
    protected void enrollAs(String userId, boolean sac) throws InterruptedException {
        // The stub service reads the user from the q2token header, so this must be set before
        // enroll is called.
        ServiceBuilder.setQ2Token(userId);
        // A one-element array lets the lambda set a flag, since lambdas can only capture
        // effectively final locals.
        boolean[] done = {false};
        // The callback sets done whatever status or error it gets, so enrollAs waits for an answer
        // but does not check that it succeeded.
        push().enroll("Phone", true, true, sac, (status, token, deviceId, nickname, error) -> done[0] = true);
        waitUntil(() -> done[0]);
    }

    protected static Q2PushService push() {
        return Q2PushService.getInstance(new SdkUtils());
    }

    protected static boolean enabledOnServer(MobileWsServer server) {
        // If the server holds no target for this device id, get is called on null and throws, so
        // call this only after an enrollment.
        return server.pushTarget(push().getPushDeviceID()).get("enabled").getAsBoolean();
    }
}
