/*
 * Drives MainActivity's navigation features under Robolectric: a drawer menu, unread badges, theme
 * colours, a drawer ad, deep links and launcher shortcuts, results from other activities,
 * downloads and biometric prompts. Each test starts signed off with MENU already posted as a
 * sticky event, launches the activity, and only then registers a Recorder to catch what the
 * activity posts. The helpers drive the main looper, hand intents to the activity the way the OS
 * would, and read back drawer, web view and fragment state. tearDown clears sticky events and the
 * pending app link, so one test's menu or link cannot reach the next.
 */
package com.q2.app.core.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.*;
import android.content.pm.*;
import android.content.res.XmlResourceParser;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.biometrics.*;
import android.net.*;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.*;
import android.webkit.*;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.q2.app.core.R;
import com.q2.app.core.events.ObserverBus;
import com.q2.app.core.events.core.*;
import com.q2.app.core.events.login.*;
import com.q2.app.core.events.mrdc.RDCCheckImagesReceivedEvent;
import com.q2.app.core.events.network.*;
import com.q2.app.core.events.push.PushInitializationEvent;
import com.q2.app.core.models.DrawerItem;
import com.q2.app.core.online.WebFragment;
import com.q2.app.core.ui.login.*;
import com.q2.app.core.utils.*;
import com.q2.module_interfaces.rdc.RdcImageResult;
import com.q2.push.pushsettings.PushSettingsActivity;
import com.q2.q2_ui_components.theme.*;
import com.q2.q2_ui_components.widgets.q2ad.Q2AdModel;
import com.q2.q2_ui_components.widgets.q2drawer.*;

import org.greenrobot.eventbus.EventBus;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.*;

/** Drawer, badges, theme, ads; links, shortcuts, results, downloads, biometric prompts. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityNavTest {
    /**
     * Lenient JSON for DrawerItem: Home, Messages with 2 unread, and a Money group with 1 unread
     * holding Transfers, a second messages route named Mail, and Bills, whose showOnMobile false
     * keeps it out of the drawer.
     */
    private static final String MENU = "[{route:'dashboard',shortName:'dashboard',displayText:'Home',icon:'home'},"
            + "{route:'messages',shortName:'messages',displayText:'Messages',cssClass:'message-center',unreadCount:2},"
            + "{shortName:'money',displayText:'Money',unreadCount:1,children:[{route:'transfers',shortName:'t',displayText:'Transfers'},"
            + "{route:'messages',shortName:'mail',displayText:'Mail'},{route:'bills',shortName:'b',displayText:'Bills',showOnMobile:false}]}]";

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Registered only after launch in setUp, so the recorder sees the events caused by the test's
     * own actions, not those from startup.
     */
    private final MainActivityTest.Recorder recorder = new MainActivityTest.Recorder();
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private Q2Drawer drawer;

    @Before
    public void setUp() {
        // Posted before launch so the activity starts signed off; activity is still null here,
        // which idle() allows for.
        post(new LoginEvent(LoginEvent.LoginAction.LOGGEDOFF));
        // Sticky, so MainActivity receives the menu when it registers during setup, even though
        // the event is posted before the activity exists.
        ObserverBus.getInstance().postStickyToDefault(new DrawerEvent(DrawerEvent.Action.ADD,
                Arrays.asList(new Gson().fromJson(MENU, DrawerItem[].class))));
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        drawer = activity.binding.drawer;
        idle();
        ObserverBus.getInstance().registerToDefault(recorder);
    }

    @After
    public void tearDown() {
        // The default EventBus keeps sticky events after the test ends, so they are removed here;
        // otherwise this menu and other sticky events would reach the next test's activity.
        EventBus.getDefault().removeAllStickyEvents();
        ObserverBus.getInstance().unregisterFromDefault(recorder);
        controller.pause().stop().destroy();
        // Clearing the pending link held by the AppLinking singleton stops one test's deep link
        // from being opened in the next.
        AppLinking.getInstance().setAppLink("");
    }

    /** Also ends the drawer's slide, which moves only when the view draws. */
    private void idle() {
        // Three one-second rounds let delayed posts run, and each computeScroll call moves along a
        // drawer slide started in an earlier round; activity is null only while setUp is still
        // launching.
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            if (activity != null) activity.binding.drawerLayout.computeScroll();
        }
    }

    private void post(Object event) {
        ObserverBus.getInstance().postToDefault(event);
        idle();
    }

    /** The OS's part: the package manager resolves the intent to MainActivity, which gets it. */
    private void open(Intent intent) {
        // Resolving the intent first proves the manifest routes it to MainActivity; newIntent then
        // hands it to the running activity instead of starting a new one.
        assertEquals(MainActivity.class.getName(), app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        controller.newIntent(intent);
        idle();
    }

    private static Intent link(String uri) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
    }

    /** The launcher's shortcuts: the intents of the XML that MainActivity's meta-data names. */
    private List<Intent> shortcuts() throws Exception {
        String ns = "http://schemas.android.com/apk/res/android";
        ActivityInfo info = app.getPackageManager().getActivityInfo(new ComponentName(app, MainActivity.class), PackageManager.GET_META_DATA);
        // The singleTask launch mode is what sends a shortcut or link to the running activity
        // through a new intent, and open() relies on that.
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, info.launchMode);
        // The android.app.shortcuts meta-data holds the resource id of the shortcuts XML, which is
        // then parsed tag by tag.
        XmlResourceParser xml = app.getResources().getXml(info.metaData.getInt("android.app.shortcuts"));
        List<Intent> intents = new ArrayList<>();
        // Only start tags matter: each intent tag starts a new Intent from its action and target
        // class, and each extra tag is added to the latest intent, so extras must follow their
        // intent in the file.
        for (int event = xml.next(); event != XmlResourceParser.END_DOCUMENT; event = xml.next()) {
            if (event != XmlResourceParser.START_TAG) continue;
            if (xml.getName().equals("intent")) intents.add(new Intent(xml.getAttributeValue(ns, "action"))
                    .setClassName(xml.getAttributeValue(ns, "targetPackage"), xml.getAttributeValue(ns, "targetClass")));
            if (xml.getName().equals("extra")) intents.get(intents.size() - 1)
                    .putExtra(xml.getAttributeValue(ns, "name"), xml.getAttributeValue(ns, "value"));
        }
        return intents;
    }

    private static String badge(View row) {
        TextView badge = row.findViewById(R.id.q2_drawer_item_badge);
        // A hidden badge reads as no text, whatever it still holds, so a count the drawer hides
        // compares as empty.
        return badge.getVisibility() == View.VISIBLE ? badge.getText().toString() : "";
    }

    private Q2DrawerItem item(String route) {
        // Takes the first match; messages has two, and the top-level Messages item comes before
        // the Mail child.
        return drawer.findItemsByRoute(route).get(0);
    }

    private boolean drawerOpen() {
        return activity.binding.drawerLayout.isDrawerOpen(Gravity.START);
    }

    private static String lastUrl() {
        return shadowOf(WebFragment.mWebView).getLastLoadedUrl();
    }

    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private Fragment subView() {
        return activity.getSupportFragmentManager().findFragmentByTag("overlay");
    }

    /**
     * An error of 0 means success; any other value goes to the prompt as a BiometricPrompt error
     * code. Idling before lets the prompt show, and idling after lets the activity's callback run.
     */
    private void promptAnswers(int error) {
        idle();
        if (error == 0) ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        else ShadowBiometricPrompt.authenticateCurrentSessionWithError(error, "e");
        idle();
    }

    @Test
    public void stickyMenuIsBuiltWithBadgesAndATapNavigatesToTheItem() {
        assertEquals("Home", drawer.selectedItem.getTitle().getText().toString());
        // Bills has showOnMobile false, so the activity keeps no item for its route.
        assertNull(activity.getDrawerItemByRoute("bills"));
        assertEquals("Messages, 0 unread messages", item("messages").getTitle().getContentDescription());
        Q2DrawerItemGroup money = drawer.findGroupByRoute("transfers").get(0);
        // Badges come from unreadCount: 2 on Messages and 1 on the Money group, joined here as "2
        // 1".
        assertEquals("2 1", badge(item("messages")) + " " + badge(money));

        post(new DrawerEvent(DrawerEvent.Action.OPEN));
        assertTrue(drawerOpen());
        // Clicking the group's first child view expands Money so Transfers can be tapped; tapping
        // Home later collapses it again, as checked below.
        money.getChildAt(0).performClick();
        item("transfers").performClick();
        idle();
        assertSame(item("transfers"), drawer.selectedItem);
        // Selecting an item closes the drawer and loads its route as the URL's fragment.
        assertFalse(drawerOpen());
        assertTrue(lastUrl().endsWith("#/transfers"));
        item("dashboard").performClick();
        assertFalse(money.isExpanded());
        // Blanking the page first shows that navigateHome itself loads the dashboard route, rather
        // than an earlier URL being left over.
        WebFragment.mWebView.loadUrl("about:blank");
        activity.navigateHome();
        idle();
        assertTrue(lastUrl().endsWith("#/dashboard"));

        // A count of 5 goes to the messages items: the Mail child and its Money group both show 5.
        post(new UpdateUnreadCountEvent(5));
        assertEquals("5 5", badge(drawer.findItemsByRoute("messages").get(1)) + " " + badge(drawer.findGroupByRoute("messages").get(0)));
        // A negative count hides the badge instead of showing the number.
        post(new UpdateUnreadCountEvent(-3));
        assertEquals("", badge(item("messages")));

        // A non-sticky ADD after launch replaces the whole menu: Cards appears, and no messages
        // item is left.
        post(new DrawerEvent(DrawerEvent.Action.ADD, Arrays.asList(new Gson().fromJson(
                "[{route:'cards',shortName:'cards',displayText:'Cards'}]", DrawerItem[].class))));
        assertEquals("Cards", item("cards").getTitle().getText().toString());
        assertTrue(drawer.findItemsByRoute("messages").isEmpty());
    }

    @Test
    public void themeChangeRecoloursDrawerAndStatusBar() {
        // With false, the drawer keeps the colours from resources; with true, it takes the colours
        // from Theme.getThemeColors, and the status bar takes the header background colour.
        post(new ThemeRefreshEvent(false));
        assertEquals(app.getColor(R.color.menu_cell_selected_text_color), drawer.selectedItem.getTitle().getCurrentTextColor());
        assertEquals(app.getColor(R.color.menu), ((ColorDrawable) drawer.getBackground()).getColor());
        post(new ThemeRefreshEvent(true));
        AppColors colors = Theme.getThemeColors(app);
        assertEquals(Color.parseColor(colors.menuBackground), ((ColorDrawable) drawer.getBackground()).getColor());
        assertEquals(Color.parseColor(colors.headerBackgroundColor), activity.getWindow().getStatusBarColor());
    }

    @Test
    public void adShowsWhileTheDrawerIsOpenAndATapOpensItsTarget() {
        // An empty ad list leaves q2AdView unset, and a list with one ad creates it.
        activity.onQ2AdReceived(new ArrayList<>());
        assertNull(activity.q2AdView);
        activity.onQ2AdReceived(new ArrayList<>(Arrays.asList(new Gson().fromJson(
                "[{id:'a1',title:'Save',targetUrl:'https://127.0.0.1/save'}]", Q2AdModel[].class))));
        // The ad view is visible only while the drawer is open; closing the drawer sets it to GONE
        // again.
        post(new DrawerEvent(DrawerEvent.Action.OPEN));
        assertEquals(View.VISIBLE, activity.q2AdView.getVisibility());
        // A tap opens the target through window.open in the web view and adds one click under the
        // ad's id in the ad preferences.
        activity.q2AdView.performClick();
        assertTrue(shadowOf(WebFragment.mWebView).getLastEvaluatedJavascript().startsWith("window.open(\"https:"));
        assertEquals(1, app.getSharedPreferences("q2_ads", Context.MODE_PRIVATE).getInt("clicks_a1", 0));
        activity.binding.drawerLayout.closeDrawer(Gravity.START);
        idle();
        assertEquals(View.GONE, activity.q2AdView.getVisibility());
    }

    @Test
    public void deepLinkWaitsForSignInThenOpensItsModuleOrRouteAndShortcutsWork() throws Exception {
        // While signed off, the link's targetPageName, which decodes to "#/accounts", is held
        // back, and the sign-in screen shows a please-sign-in message instead.
        open(link("q2://" + app.getPackageName() + "/open?targetPageName=%23%2Faccounts"));
        TextView error = activity.getSupportFragmentManager().findFragmentByTag("initial").getView()
                .findViewById(R.id.login_main_error_login);
        assertEquals(app.getString(R.string._t_mob_login_deep_link_please_sign_in), error.getText().toString());
        // Reaching the landing page signed in opens the held route.
        post(new WebNavigationEvent("landingPage", WebNavigationEvent.WebNavigationAction.AUTH_URL_LOAD));
        assertTrue(lastUrl().endsWith("#/accounts"));
        // A pushSettings route opens the native push settings screen instead of loading the web
        // route.
        open(link("https://127.0.0.1/uux.aspx#/pushSettings"));
        assertEquals(PushSettingsActivity.class.getName(), nextStarted().getComponent().getClassName());
        // targetPage works as well as targetPageName; the following link to the login route leaves
        // the web view on #/transfers.
        open(link("q2://" + app.getPackageName() + "/open?targetPage=%23%2Ftransfers"));
        open(link("https://127.0.0.1/uux.aspx#/login"));
        assertTrue(lastUrl().endsWith("#/transfers"));

        // The first launcher shortcut makes MainActivity start an activity with a tel: URI, and
        // the second loads the branch-locations route in the web view.
        open(shortcuts().get(0));
        assertEquals("tel:8005550100", nextStarted().getDataString());
        open(shortcuts().get(1));
        assertTrue(lastUrl().endsWith("#/branchLocations"));
    }

    @Test
    public void resultsOfOtherScreensReachTheirTargets() {
        // A result carrying the push nickname extra becomes a PushInitializationEvent with that
        // nickname and success status 1.
        activity.onActivityResult(0, 0, new Intent().putExtra("com.q2.module_interfaces.push.device_nickname", "Phone"));
        PushInitializationEvent push = recorder.of(PushInitializationEvent.class).get(0);
        assertEquals("Phone 1", push.getDeviceNickname() + " " + push.getSuccessStatus());
        // The route-transition extra loads that route on the web view's base URL.
        activity.onActivityResult(1, 0, new Intent().putExtra("com.q2.module_interfaces.push.route_transition", "messages"));
        assertEquals(WebFragment.mWebView.baseUrl + "#/messages", lastUrl());
        String rdc = "com.q2.module_interface.rdccamera.intentresultkeys.image_result_";
        // An RDC result with both an error title and a message carries an error with that message;
        // with only a title the error is null and the front image is still kept.
        activity.onActivityResult(2, 0, new Intent().putExtra(rdc + "front", new File("f"))
                .putExtra(rdc + "error_title", "T").putExtra(rdc + "error_message", "M"));
        assertEquals("M", EventBus.getDefault().getStickyEvent(RDCCheckImagesReceivedEvent.class).getRdcImageResult().getError().getMessage());
        activity.onActivityResult(2, 0, new Intent().putExtra(rdc + "front", new File("f")).putExtra(rdc + "error_title", "T"));
        RdcImageResult rdcResult = EventBus.getDefault().getStickyEvent(RDCCheckImagesReceivedEvent.class).getRdcImageResult();
        assertNull(rdcResult.getError());
        assertEquals(new File("f"), rdcResult.getFront());

        List<Object> results = new ArrayList<>();
        // Of the three results with request code 5, only the one with result code 8 reaches the
        // callback. The one with null data does not, and the callback gets nothing after its first
        // delivery.
        activity.registerUiModuleCallback((requestCode, resultCode, data) -> results.add(resultCode));
        activity.onActivityResult(5, 7, null);
        activity.onActivityResult(5, 8, new Intent());
        activity.onActivityResult(5, 9, new Intent());
        // FileProvider keeps path strategies in its static sCache map; clearing it makes the
        // camera file's URI be built for this test's application.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        ValueCallback<Uri[]> chosen = uris -> { };
        // The file chooser stores the callback on the activity. It then starts a chooser for
        // result with request code 6, wrapping the picker intent and a camera intent whose output
        // file is currentPhotoPath.
        shadowOf(WebFragment.mWebView).getWebChromeClient().onShowFileChooser(WebFragment.mWebView, chosen, new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[0]; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT); }
        });
        assertSame(chosen, activity.getUploadFilePathCallback());
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        Intent picker = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(6 + " " + Intent.ACTION_GET_CONTENT, chooser.requestCode + " " + picker.getAction());
        Intent camera = (Intent) chooser.intent.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        String taken = activity.currentPhotoPath;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        assertEquals(new File(taken).getName(), ((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getLastPathSegment());
        for (String photo : new String[]{taken, taken, null}) {
            activity.currentPhotoPath = photo;
            activity.setUploadFilePathCallback(uris -> results.add(uris == null ? null : uris[0].toString()));
            activity.onActivityResult(6, -1, results.size() == 1 ? new Intent().setData(Uri.parse("content://f/1")) : null);
        }
        assertEquals(Arrays.asList(8, "content://f/1", Uri.fromFile(new File(taken)).toString(), null), results);

        // Request code 7 with a settings extra updates Settings, after which
        // MainActivity.getInstance() no longer returns this activity.
        activity.onActivityResult(7, -1, new Intent().putExtra("settings", "{\"nativeMenu\":false}"));
        idle();
        assertFalse(Settings.getInstance().getAllSettings(app).optBoolean("nativeMenu"));
        assertNotSame(activity, MainActivity.getInstance());
    }

    @Test
    public void downloadGoesThroughDownloadManagerAndOpensWhenDone() {
        // The permission result is passed on as a PermissionsResultEvent with the same request
        // code.
        activity.onRequestPermissionsResult(3, new String[]{"p"}, new int[]{0});
        assertEquals(3, recorder.of(PermissionsResultEvent.class).get(0).getRequestCode());

        // Two downloads are queued; request 0 takes its title from the Content-Disposition
        // filename.
        post(new DownloadEvent("http://127.0.0.1/s", "agent", "attachment; filename=s.pdf", "application/pdf"));
        post(new DownloadEvent("http://127.0.0.1/t", "agent", "attachment; filename=t.pdf", "application/pdf"));
        DownloadManager.Request request = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE)).getRequest(0);
        assertEquals("s.pdf", shadowOf(request).getTitle().toString());
        // Only request 0 is marked successful and reported done, so exactly one ACTION_VIEW intent
        // starts to open it, and no second activity follows.
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        Intent done = new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L);
        app.sendBroadcast(done);
        idle();
        assertEquals(Intent.ACTION_VIEW, nextStarted().getAction());
        assertNull(nextStarted());
        // Pausing unregisters the download-complete receiver.
        controller.pause();
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(done));
    }

    @Test
    public void biometricPromptsPostSuccessOpenSubViewsOrReportErrors() {
        // The shadowed BiometricManager sets what the activity sees: whether authentication is
        // possible and an authenticator type, which later steps also use as the reported status
        // code.
        ShadowBiometricManager bio = Shadow.extract(app.getSystemService(BiometricManager.class));
        bio.setCanAuthenticate(true);
        bio.setAuthenticatorType(BiometricManager.Authenticators.BIOMETRIC_STRONG);
        // Success posts a BiometricsAuthenticationSuccessEvent flagged for web enrollment. The
        // no-biometrics error instead opens BiometricsEnrollFragment in the overlay, and its
        // negative button closes it.
        activity.showFingerAuthenticationForWebEnrollment();
        promptAnswers(0);
        assertTrue(recorder.of(BiometricsAuthenticationSuccessEvent.class).get(0).getForWebEnrollment());
        activity.showFingerAuthenticationForWebEnrollment();
        promptAnswers(BiometricPrompt.BIOMETRIC_ERROR_NO_BIOMETRICS);
        assertTrue(subView() instanceof BiometricsEnrollFragment);
        subView().getView().findViewById(R.id.biometrics_subview_negative).performClick();
        idle();
        assertNull(subView());

        List<String> errors = new ArrayList<>();
        // The prompt errors are handled differently: a timeout reports the unexpected-error text,
        // missing hardware reports not supported, and permanent lockout reports nothing but opens
        // the enroll sub-view.
        activity.showFingerAuthenticationIfAuthorized(true, errors::add);
        promptAnswers(BiometricPrompt.BIOMETRIC_ERROR_TIMEOUT);
        activity.showFingerAuthenticationIfAuthorized(true, errors::add);
        promptAnswers(BiometricPrompt.BIOMETRIC_ERROR_HW_NOT_PRESENT);
        activity.showFingerAuthenticationIfAuthorized(true, errors::add);
        promptAnswers(BiometricPrompt.BIOMETRIC_ERROR_LOCKOUT_PERMANENT);
        assertTrue(subView() instanceof BiometricsEnrollFragment);
        subView().getView().findViewById(R.id.biometrics_subview_negative).performClick();
        idle();

        // With NONE_ENROLLED as the status, the activity opens BiometricsConfigurationFragment;
        // its positive button starts an activity and closes the sub-view.
        bio.setAuthenticatorType(BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED);
        activity.showFingerAuthenticationIfAuthorized(true, errors::add);
        idle();
        assertTrue(subView() instanceof BiometricsConfigurationFragment);
        subView().getView().findViewById(R.id.biometrics_subview_positive).performClick();
        idle();
        assertNotNull(nextStarted());
        assertNull(subView());

        // The shadow reports 15 only when disconnected, and no negative status: NO_HARDWARE shares UNSUPPORTED's case.
        bio.setCanAuthenticate(false);
        // With authentication unavailable, each status reports its own message, giving five errors
        // in total with the two from the prompts above.
        for (int status : new int[]{BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE,
                BiometricManager.BIOMETRIC_ERROR_SECURITY_UPDATE_REQUIRED, BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE}) {
            bio.setAuthenticatorType(status);
            activity.showFingerAuthenticationIfAuthorized(false, errors::add);
        }
        String unsupported = app.getString(R.string._t_mob_android_login_biometrics_device_not_supported);
        assertEquals(List.of(app.getString(R.string._t_mob_android_login_biometrics_prompt_unexpected_error), unsupported,
                app.getString(R.string._t_mob_android_login_biometrics_error_hardware_unavailable),
                app.getString(R.string._t_mob_android_login_biometrics_error_security_update_required), unsupported), errors);
        // With no active network, the hardware-unavailable status reports nothing, so the list
        // stays at five.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        bio.setAuthenticatorType(BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE);
        activity.showFingerAuthenticationIfAuthorized(false, errors::add);
        assertEquals(5, errors.size());
    }
}
