/*
 * Tests ServiceBuilder's static Retrofit services against a local MobileWsServer. setUp starts the
 * server and points the main service at it. tearDown stops the server and resets ServiceBuilder's
 * static fields, because any endpoint, tokens or cookies left there would carry into the next
 * test. The tests set session values, make one call, and read the server's last request headers.
 */
package com.q2.app.ws;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.apiguard3.APIGuard;
import com.sun.net.httpserver.Headers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.http.GET;
import stubserver.MobileWsServer;

@RunWith(RobolectricTestRunner.class)
public class ServiceBuilderTest {
    interface Api {
        @GET("pushTargets/unknown")
        Call<Void> pushTarget();

        @GET("logonUser")
        Call<Void> logonUser();
    }

    private MobileWsServer server;
    /**
     * The same APIGuard object goes to initMainService and is later asked for the response headers
     * it received.
     */
    private final APIGuard apiGuard = new APIGuard();

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port; server.port() reports the one chosen.
        server = new MobileWsServer().start(0);
        ServiceBuilder.initMainService("http://127.0.0.1:" + server.port(), apiGuard);
    }

    @After
    public void tearDown() {
        server.stop();
        ServiceBuilder.resetStaticFields();
    }

    @Test
    public void mainServiceSendsSessionHeadersAndCookies() throws Exception {
        Retrofit first = ServiceBuilder.getMainService();
        // Initialising again gives a Retrofit instance different from the one built before.
        ServiceBuilder.initMainService("", apiGuard);
        assertNotSame(first, ServiceBuilder.getMainService());
        Constants.USER_AGENT = "agent/1";
        ServiceBuilder.setAndroidId("device-1");
        ServiceBuilder.setQ2Token("q2");
        ServiceBuilder.setToken("csrf");
        ServiceBuilder.setCookie("a=1; Path=/; HttpOnly");
        // Setting "a" again replaces the earlier value, and attributes such as Path, HttpOnly and
        // Max-Age are not sent. "b=x=y" keeps "x=y" whole, so the header must be "a=2; b=x=y" in
        // either order.
        ServiceBuilder.setCookie("a=2");
        ServiceBuilder.setCookie("b=x=y; Max-Age=60");

        ServiceBuilder.getMainService().create(Api.class).pushTarget().execute();

        Headers headers = server.lastRequestHeaders();
        assertEquals("agent/1", headers.getFirst("User-Agent"));
        assertEquals("application/json", headers.getFirst("Content-Type"));
        assertEquals("application/json", headers.getFirst("Accept"));
        assertEquals("device-1", headers.getFirst("Device-Id"));
        assertEquals("q2", headers.getFirst("q2token"));
        assertEquals("csrf", headers.getFirst("x-csrf"));
        String cookie = headers.getFirst("Cookie");
        assertTrue(cookie, cookie.equals("a=2; b=x=y") || cookie.equals("b=x=y; a=2"));
        // No Mob header is sent on a call that is not a logon.
        assertNull(headers.getFirst("Mob"));

        ServiceBuilder.getGenericService("http://127.0.0.1:" + server.port()).create(Api.class).pushTarget().execute();
        headers = server.lastRequestHeaders();
        // The generic service sends the same user agent and JSON types, but no q2token, which
        // comes through as "null" in the joined string.
        assertEquals("agent/1 application/json application/json null", headers.getFirst("User-Agent") + " "
                + headers.getFirst("Content-Type") + " " + headers.getFirst("Accept") + " " + headers.getFirst("q2token"));

        ServiceBuilder.resetStaticFields();
        // Rebuilding with the cleared endpoint is refused, so no service was kept.
        assertThrows(IllegalArgumentException.class, ServiceBuilder::getMainService);
    }

    @Test
    public void logonCallsCarryApiGuardHeadersBothWays() throws Exception {
        ServiceBuilder.getMainService().create(Api.class).logonUser().execute();

        // The logon path adds a Mob header taken from APIGuard.
        assertEquals("a", server.lastRequestHeaders().getFirst("Mob"));
        // The stub's response headers reach APIGuard, with the content-type key in lowercase.
        assertEquals("application/json", apiGuard.getResponseHeaders().get("content-type"));
    }
}
