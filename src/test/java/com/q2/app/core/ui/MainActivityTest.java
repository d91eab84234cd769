/*
 * Drives MainActivity the way the web bridge does, by posting WebNavigationEvents, login events
 * and UI events, and checks what results. The checks cover which fragment shows, the drawer lock,
 * window flags, dialogs, scripts run and URLs loaded. setUp posts a sign-off, marks the web app
 * and its login page loaded, and resets the static translucency flag; each test then launches the
 * activity itself so it can first seed settings or preferences. Recorder, also used by
 * MainActivityNavTest, lets tests count the events the activity posts, and tearDown clears sticky
 * events and the pending app link.
 */
package com.q2.app.core.ui;

import static com.q2.app.core.events.network.WebNavigationEvent.WebNavigationAction.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static android.view.WindowManager.LayoutParams.FLAG_SECURE;
import static android.view.WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;

import android.app.*;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.*;
import android.view.*;
import android.webkit.WebResourceRequest;
import android.widget.*;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.q2.app.core.R;
import com.q2.app.core.events.ObserverBus;
import com.q2.app.core.events.core.*;
import com.q2.app.core.events.login.LoginEvent;
import com.q2.app.core.events.nav.ShowSubViewEvent;
import com.q2.app.core.events.network.*;
import com.q2.app.core.online.LoginStateController;
import com.q2.app.core.online.WebFragment;
import com.q2.app.core.ui.login.BiometricsConfigurationFragment;
import com.q2.app.core.utils.*;
import com.q2.app.core.utils.ratings.RatingsPreferences;
import com.q2.app.ws.ServiceBuilder;
import com.q2.sdk_interfaces.SdkUtils;

import login.LoginResponseKeys;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.*;
import java.util.stream.Collectors;

/** MainActivity's jobs, driven as the web app's bridge drives them: by posting bus events. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Subscribes to Object, so it receives every event posted to the default bus; of() returns
     * those of one type in the order they were posted.
     */
    public static class Recorder {
        final List<Object> events = new ArrayList<>();

        @Subscribe
        public void on(Object event) {
            events.add(event);
        }

        <T> List<T> of(Class<T> type) {
            return events.stream().filter(type::isInstance).map(type::cast).collect(Collectors.toList());
        }
    }

    private static final ObserverBus BUS = ObserverBus.getInstance();
    private final Context app = RuntimeEnvironment.getApplication();
    private final Recorder recorder = new Recorder();
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() {
        post(new LoginEvent(LoginEvent.LoginAction.LOGGEDOFF));
        // Marking the web app and its login page as loaded lets navigation events show the web
        // view at once; the network-error test clears both before launch.
        LoginStateController.getInstance().setUUXLoaded(true);
        LoginStateController.getInstance().setUUXLoginPageLoaded(true);
        // A static flag, reset before each launch so a translucent status bar left by one test
        // doesn't carry into the next.
        MainActivity.isStatusBarTranslucent = false;
        BUS.registerToDefault(recorder);
    }

    @After
    public void tearDown() {
        BUS.unregisterFromDefault(recorder);
        controller.pause().stop().destroy();
        EventBus.getDefault().removeAllStickyEvents();
        AppLinking.getInstance().setAppLink("");
    }

    private void launch() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
    }

    /**
     * Unlike the other test class's idle, this runs only tasks that are already due, without
     * moving the clock, so delayed posts wait until a test advances time itself.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void post(Object event) {
        BUS.postToDefault(event);
        idle();
    }

    /** The web app reached the path. */
    private static WebNavigationEvent reached(String path) {
        return new WebNavigationEvent(path, AUTH_URL_LOAD);
    }

    private static WebNavigationEvent nonAuth(String path) {
        return new WebNavigationEvent(path, NON_AUTH_URL_LOAD);
    }

    private static ShadowWebView web() {
        return shadowOf(WebFragment.mWebView);
    }

    /** The WebView's page-finished callback, as a loaded page gives it. */
    private static void pageFinished() {
        // Reports the last loaded URL as the page that finished.
        web().getWebViewClient().onPageFinished(WebFragment.mWebView, web().getLastLoadedUrl());
        idle();
    }

    private static boolean webShown() {
        return MainActivity.webFrag.isAdded() && !MainActivity.webFrag.isHidden();
    }

    private Fragment tagged(String tag) {
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private int lockMode() {
        return activity.binding.drawerLayout.getDrawerLockMode(Gravity.START);
    }

    private int flags(int flag) {
        return activity.getWindow().getAttributes().flags & flag;
    }

    private static boolean loadingShown() {
        // A dismissed ProgressDialog, or any other kind of latest dialog, counts as no loading
        // shown.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog instanceof ProgressDialog && dialog.isShowing();
    }

    /** The sub-view that the biometric prompt opens for a user with no biometric data. */
    private static void openSubView() {
        // The sub-view opens under the "overlay" tag, where the tests look for it.
        post(new ShowSubViewEvent(BiometricsConfigurationFragment.class, null, Boolean.TRUE, 2));
    }

    private View signInWith(String username, String password) {
        View screen = tagged("initial").getView();
        ((EditText) screen.findViewById(R.id.login_username)).setText(username);
        ((EditText) screen.findViewById(R.id.login_password)).setText(password);
        screen.findViewById(R.id.login_sign_in).performClick();
        idle();
        return screen;
    }

    private static String currentUserId() {
        // Starts as a marker value, so a callback that delivers null can be told apart from one
        // that never ran.
        String[] id = {"unanswered"};
        new SdkUtils().getCurrentUserId(userId -> id[0] = userId);
        return id[0];
    }

    @Test
    public void landingPageSignsInRunsItsScriptsOnceAndOpensThePendingLink() {
        // Five logins since the last prompt make reaching the landing page show the ratings dialog
        // here.
        new RatingsPreferences(app).saveNumberSuccessfulLoginSinceLastRatingsPrompt(5);
        launch();
        AppLinking.getInstance().setAppLink("#/accounts");
        post(new StoreEventBasedJavascriptEvent("landingPage", "landing()"));
        post(new StoreEventBasedJavascriptEvent("transfers", "later()"));

        // Reaching the landing page signs in, shows the web view, unlocks the drawer and runs two
        // scripts: the one stored for landingPage and a dashboard branding query. The script
        // stored for transfers is not run.
        post(reached("landingPage"));
        assertTrue(MainActivity.loggedIn && webShown());
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, lockMode());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals(app.getString(R.string._t_mob_app_ratings_title), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        List<RunJavascriptEvent> scripts = recorder.of(RunJavascriptEvent.class);
        assertEquals(2, scripts.size());
        assertEquals("landing()", scripts.get(0).getJavascript());
        assertTrue(scripts.get(1).getJavascript().contains("mobile_dashboard_branding_config"));
        assertTrue(web().getLastLoadedUrl().endsWith("#/accounts"));
        assertFalse(AppLinking.getInstance().hasAppLink());

        recorder.events.clear();
        // A second arrival posts one script instead of two.
        post(reached("landingPage"));
        assertEquals(1, recorder.of(RunJavascriptEvent.class).size());
    }

    @Test
    public void dashboardBrandingDecidesTheTranslucentStatusBar() {
        launch();
        // Before the branding answer arrives, a translucent request leaves FLAG_TRANSLUCENT_STATUS
        // off.
        post(new TranslucentStatusBarEvent(true, false));
        assertEquals(0, flags(FLAG_TRANSLUCENT_STATUS));

        post(reached("landingPage"));
        // The branding answer enables dashboard branding with a white landing status bar; only
        // after it does a request for true set the flag, and a request for false clears it.
        web().getLastEvaluatedJavascriptCallback().onReceiveValue(
                "{\"enable_mobile_dashboard_branding\":true,\"set_landing_page_status_bar_white\":true}");
        post(new TranslucentStatusBarEvent(true, false));
        assertNotEquals(0, flags(FLAG_TRANSLUCENT_STATUS));
        post(new TranslucentStatusBarEvent(false, false));
        assertEquals(0, flags(FLAG_TRANSLUCENT_STATUS));
    }

    @Test
    public void loginPathShowsSignInUnlessASignInJustSucceeded() {
        launch();
        post(reached("landingPage"));
        // A successful sign-in adds one to the ratings login count, from 0 to 1 here.
        post(new LoginEvent(LoginEvent.LoginAction.SUCCESS));
        assertEquals(1, new RatingsPreferences(app).getNumberSuccessfulLoginsSinceLastRatingsPrompt());
        // Right after a successful sign-in, the login path keeps the user signed in. Five seconds
        // later the same path signs out: the sign-in screen returns, the drawer locks and the
        // landing flag clears.
        post(reached("#/login"));
        assertTrue(MainActivity.loggedIn && webShown());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        post(reached("#/login"));
        assertFalse(MainActivity.loggedIn || webShown());
        assertTrue(tagged("initial") instanceof LoginFragment && tagged("initial").isVisible());
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, lockMode());
        assertFalse(LoginStateController.getInstance().uuxHasReachedLanding());
    }

    @Test
    public void nonAuthCommandsSubPagesAndLoading() {
        launch();
        // loginstep shows the web view and removes the sign-in fragment, logout brings sign-in
        // back, and UpdateContainer shows the web view again.
        post(nonAuth("loginstep"));
        assertTrue(webShown() && tagged("initial") == null);
        post(nonAuth("logout"));
        assertTrue(!webShown() && tagged("initial").isVisible());
        post(nonAuth("UpdateContainer"));
        assertTrue(webShown());

        // Another non-auth path loads as a route on the web view and shows a loading dialog until
        // ShowLoadingEvent(false); a ShowLoadingEvent with a message shows that message.
        post(nonAuth("branchLocations"));
        assertTrue(loadingShown());
        assertTrue(web().getLastLoadedUrl().endsWith("#/branchLocations"));
        post(new ShowLoadingEvent(false));
        assertFalse(loadingShown());
        post(new ShowLoadingEvent(true, "Please wait"));
        assertEquals("Please wait", shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
    }

    @Test
    public void fullscreenLoadsAndNativeEnrollLeaveTheOverlay() {
        launch();
        openSubView();
        // A fullscreen load without fragment actions loads the URL as given, and the open overlay
        // survives the next navigation.
        post(new WebNavigationEvent("http://127.0.0.1/statement", FULLSCREEN_LOAD_NO_FRAG_ACTIONS));
        assertEquals("http://127.0.0.1/statement", web().getLastLoadedUrl());
        post(reached("accounts"));
        assertNotNull(tagged("overlay"));

        // After NATIVE_ENROLL, the next navigation removes the overlay.
        post(new LoginEvent(LoginEvent.LoginAction.NATIVE_ENROLL));
        post(reached("accounts"));
        assertNull(tagged("overlay"));

        openSubView();
        // A fullscreen load with auth removes the overlay itself and shows the web view; the two
        // fullscreen loads each posted a FreezeOnlineEvent.
        post(new WebNavigationEvent("http://127.0.0.1/enrolled", FULLSCREEN_LOAD_WITH_AUTH));
        assertEquals("http://127.0.0.1/enrolled", web().getLastLoadedUrl());
        assertTrue(webShown() && tagged("overlay") == null);
        assertEquals(2, recorder.of(FreezeOnlineEvent.class).size());
    }

    @Test
    public void webBeforeTheWebAppLoadedShowsTheNetworkErrorOnce() {
        // With the web app not yet loaded, two web navigations show the no-network alert only once
        // and keep the web view hidden; after a page finishes, the same event shows it.
        LoginStateController.getInstance().setUUXLoaded(false);
        LoginStateController.getInstance().setUUXLoginPageLoaded(false);
        launch();
        post(nonAuth("loginstep"));
        post(nonAuth("UpdateContainer"));
        String message = app.getString(R.string._t_mob_error_no_network_message);
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof AlertDialog
                && message.equals(String.valueOf(shadowOf((AlertDialog) d).getMessage()))).count());
        assertFalse(webShown());

        pageFinished();
        post(nonAuth("UpdateContainer"));
        assertTrue(webShown());
    }

    @Test
    public void firstPageLoadedReplaysTheHeldNavigationOnceAndAnimationEndUnfreezes() {
        launch();
        // The held navigation is sticky, so the activity can pick it up on the first page-finished
        // callback. The second callback does not replay it, so exactly one WebNavigationEvent is
        // recorded.
        BUS.postStickyToDefault(new WebNavigationAfterLoadEvent(nonAuth("accounts")));
        pageFinished();
        pageFinished();
        assertTrue(web().getLastLoadedUrl().endsWith("#/accounts"));
        assertEquals(1, recorder.of(WebNavigationEvent.class).size());

        // Only the ended animation state posts UnFreezeOnlineEvent; any other state posts nothing.
        post(new AnimationEvent(AnimationEvent.getAnimationStateEnded() + 1));
        assertTrue(recorder.of(UnFreezeOnlineEvent.class).isEmpty());
        post(new AnimationEvent(AnimationEvent.getAnimationStateEnded()));
        assertEquals(1, recorder.of(UnFreezeOnlineEvent.class).size());
    }

    @Test
    public void backGoesToItsSubscriberElseClosesTheSubViewAsTheLandingPageDoes() {
        // The recorder is unregistered first; while it is registered, back is posted as a
        // BackButtonPressedEvent and the overlay stays, as the second half shows.
        BUS.unregisterFromDefault(recorder);
        launch();
        openSubView();
        assertTrue(tagged("overlay").isVisible());
        activity.onBackPressed();
        idle();
        assertNull(tagged("overlay"));

        openSubView();
        BUS.registerToDefault(recorder);
        activity.onBackPressed();
        idle();
        assertEquals(1, recorder.of(BackButtonPressedEvent.class).size());
        assertNotNull(tagged("overlay"));
        // Reaching the landing page closes an open overlay and shows the web view.
        post(reached("landingPage"));
        assertTrue(tagged("overlay") == null && webShown());
    }

    @Test
    public void browserNavigationBarShowsInBnvAndLocksTheDrawer() {
        launch();
        post(reached("landingPage"));
        View bar = new View(activity);
        // Showing the browser bar puts the given view into bnv and locks the drawer; hiding it
        // sets bnv to GONE and unlocks the drawer again.
        post(new BrowserNavigationBarToggleEvent(true, bar));
        assertEquals(bar, activity.binding.bnv.getChildAt(0));
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, lockMode());

        post(new BrowserNavigationBarToggleEvent(false, bar));
        assertEquals(View.GONE, activity.binding.bnv.getVisibility());
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, lockMode());
    }

    @Test
    public void withoutNativeMenuAndRatingsTheLandingPageKeepsTheDrawerLockedAndAsksNothing() throws Exception {
        // With nativeMenu and appRatings off, the drawer stays locked through the landing page and
        // both bar toggles, and no ratings dialog shows despite five logins.
        Settings.getInstance().updateSettings(new JSONObject("{nativeMenu:false,appRatings:false}"), app);
        new RatingsPreferences(app).saveNumberSuccessfulLoginSinceLastRatingsPrompt(5);
        launch();
        post(reached("landingPage"));
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, lockMode());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        View bar = new View(activity);
        post(new BrowserNavigationBarToggleEvent(true, bar));
        post(new BrowserNavigationBarToggleEvent(false, bar));
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, lockMode());
    }

    @Test
    public void maskUiSecuresTheWindowAndANewVersionResetsRatings() throws Exception {
        // maskUI sets FLAG_SECURE at launch. The stored version 5.0.0 is replaced by the container
        // version, and the ratings count drops from 4 to 0.
        Settings.getInstance().updateSettings(new JSONObject().put("maskUI", true), app);
        new Storage(app).saveAppVersion("5.0.0");
        new RatingsPreferences(app).saveNumberSuccessfulLoginSinceLastRatingsPrompt(4);
        launch();
        assertNotEquals(0, flags(FLAG_SECURE));
        assertEquals(0, new RatingsPreferences(app).getNumberSuccessfulLoginsSinceLastRatingsPrompt());
        assertEquals(Settings.getInstance().getContainerVersion(app), new Storage(app).getStoredAppVersion());
    }

    @Test
    public void signInRecordsTheUserForTheSdkUntilSignOutAndRefusalsNobody() {
        launch();
        TextView error = signInWith("", "").findViewById(R.id.login_main_error_login);
        assertEquals(app.getString(R.string._t_mob_login_enter_credentials), error.getText().toString());
        signInWith("jo", "wrong");
        // A login script answering "null" is a failure: the failed message shows, loading hides,
        // and no user id is recorded even after a login fragment result arrives.
        web().getLastEvaluatedJavascriptCallback().onReceiveValue("null");
        idle();
        assertEquals(app.getString(R.string._t_mob_login_failed), error.getText().toString());
        assertFalse(loadingShown());
        activity.getSupportFragmentManager().setFragmentResult(LoginResponseKeys.Companion.getRequestKey(), new Bundle());
        idle();
        assertNull(currentUserId());

        // A good sign-in runs the native login script with the username and shows loading. The
        // quoted answer "42" becomes both the SDK's current user id and the service token, and
        // logout clears both.
        signInWith("jo", "secret");
        assertTrue(loadingShown());
        assertTrue(web().getLastEvaluatedJavascript().startsWith("q2NativeLogin(\"jo\""));
        web().getLastEvaluatedJavascriptCallback().onReceiveValue("\"42\"");
        idle();
        assertEquals("42", currentUserId());
        assertEquals("42", ServiceBuilder.getQ2Token());

        post(nonAuth("logout"));
        assertNull(currentUserId());
        assertEquals("", ServiceBuilder.getQ2Token());
    }

    @Test
    public void failedLoadsRetryAsTheCounterAllowsAndResumeAllowsMore() {
        launch();
        // The proxy answers true to every method, so the error counts as one for the main frame.
        WebResourceRequest main = (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (proxy, method, args) -> true);
        // Each error is followed by a finished page; the pause and resume happen just before the
        // fifth error.
        for (int i = 0; i < 5; i++) {
            if (i == 4) controller.pause().resume();
            web().getWebViewClient().onReceivedError(WebFragment.mWebView, main, null);
            pageFinished();
        }
        // 3 retries, the resume's keep-alive reload, then one retry more.
        assertEquals(5, web().getReloadInvocations());
        // After the failed loads, the web app is no longer marked as loaded.
        assertFalse(LoginStateController.getInstance().isUUXLoaded());
    }

    @Test
    public void noNetworkDialogShowsOnResumeWhileOffline() {
        launch();
        ShadowConnectivityManager connectivity = shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));
        // With no active network, resuming shows the no-network alert.
        connectivity.setActiveNetworkInfo(null);
        controller.pause().resume();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string._t_mob_error_no_network_title), shadowOf(dialog).getTitle().toString());
        assertTrue(dialog.isShowing());
    }
}
