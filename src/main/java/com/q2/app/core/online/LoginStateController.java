/*
 * Keeps three process-wide flags that track the web app's progress. The singleton registers itself
 * on the bus when it is first created, so navigation and login events update it from then on. The
 * web view sets the first two flags directly after each page finishes.
 */
package com.q2.app.core.online;

import com.q2.app.core.CoreApplication;
import com.q2.app.core.events.ObserverBus;
import com.q2.app.core.events.login.LoginEvent;
import com.q2.app.core.events.network.WebNavigationEvent;
import com.q2.app.core.utils.SecureStorage;
import com.q2.app.core.utils.Settings;
import com.q2.app.core.utils.Web;
import com.q2.app.ws.ServiceBuilder;

import org.greenrobot.eventbus.Subscribe;

/**
 * How far the web app (UUX) got: its page loaded, its login page loaded at least once, and the user
 * reached the landing page. The WebView's page-finished callbacks set the first two; the landing
 * page (a WebNavigationEvent) sets all, and signing out clears the landing and the signed-in user.
 */
public class LoginStateController {
    private static LoginStateController instance;

    private boolean uuxLoaded = false;
    private boolean uuxLoginPageLoaded = false;
    private boolean uuxReachedLanding = false;

    public static synchronized LoginStateController getInstance() {
        if (instance == null) {
            instance = new LoginStateController();
            // Registered once, inside the lock; events posted before the first getInstance call
            // never reach it.
            ObserverBus.getInstance().registerToDefault(instance);
        }
        return instance;
    }

    public boolean isUUXLoaded() {
        return uuxLoaded;
    }

    public void setUUXLoaded(boolean loaded) {
        uuxLoaded = loaded;
    }

    public boolean isUUXLoginPageLoaded() {
        return uuxLoginPageLoaded;
    }

    public void setUUXLoginPageLoaded(boolean loaded) {
        uuxLoginPageLoaded = loaded;
    }

    public boolean uuxHasReachedLanding() {
        return uuxReachedLanding;
    }

    /**
     * Uses the default POSTING thread mode, so it runs on whichever thread posted the event.
     */
    @Subscribe
    public void onWebNavigationEvent(WebNavigationEvent event) {
        if (event.getAction() != WebNavigationEvent.WebNavigationAction.AUTH_URL_LOAD) {
            return;
        }
        // A path such as "#/login" ends in "login" and clears only the landing flag. The landing
        // page instead sets all three, since reaching it means the web app and its login page have
        // loaded.
        if (event.getPath().endsWith("login")) {
            uuxReachedLanding = false;
        } else if (Web.isLandingPage(event.getPath(), Settings.getInstance().getAllSettings(CoreApplication.getInstance()))) {
            uuxLoaded = true;
            uuxLoginPageLoaded = true;
            uuxReachedLanding = true;
        }
    }

    @Subscribe
    public void onLoginEvent(LoginEvent event) {
        if (event.getAction() == LoginEvent.LoginAction.LOGGEDOFF) {
            uuxReachedLanding = false;
            // Signing out also removes the stored user ID and resets the service token, while the
            // two load flags keep their values.
            new SecureStorage(CoreApplication.getInstance()).clearUserId();
            ServiceBuilder.setQ2Token("");
        }
    }
}
