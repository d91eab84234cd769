package com.q2.app.core.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.biometrics.BiometricManager;
import android.hardware.biometrics.BiometricPrompt;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.q2.app.core.R;
import com.q2.app.core.events.ObserverBus;
import com.q2.app.core.events.core.PermissionsResultEvent;
import com.q2.app.core.events.login.*;
import com.q2.app.core.events.mrdc.RDCCheckImagesReceivedEvent;
import com.q2.app.core.events.network.*;
import com.q2.app.core.events.push.PushInitializationEvent;
import com.q2.app.core.online.WebFragment;
import com.q2.app.core.ui.login.*;
import com.q2.app.core.utils.*;
import com.q2.push.pushsettings.PushSettingsActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.*;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Issue 8: deep links, shortcuts, results of other screens, downloads, permissions, biometric prompts. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityLinksTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final MainActivityTest.Recorder recorder = new MainActivityTest.Recorder();
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() {
        ObserverBus.getInstance().postToDefault(new LoginEvent(LoginEvent.LoginAction.LOGGEDOFF));
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
        ObserverBus.getInstance().registerToDefault(recorder);
    }

    @After
    public void tearDown() {
        ObserverBus.getInstance().unregisterFromDefault(recorder);
        controller.pause().stop().destroy();
        EventBus.getDefault().removeAllStickyEvents();
        AppLinking.getInstance().setAppLink("");
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private void open(Intent intent) {
        controller.newIntent(intent);
        idle();
    }

    private static Intent link(String uri) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
    }

    private static String lastUrl() {
        return shadowOf(WebFragment.mWebView).getLastLoadedUrl();
    }

    private Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private Fragment subView() {
        return activity.getSupportFragmentManager().findFragmentByTag("sdk");
    }

    @Test
    public void deepLinkWaitsForSignInThenOpensItsModuleOrRoute() {
        open(link("q2://" + app.getPackageName() + "/open?targetPageName=%23%2Faccounts"));
        assertEquals("#/accounts", AppLinking.getInstance().getAppLink());
        TextView error = activity.getSupportFragmentManager().findFragmentByTag("initial").getView()
                .findViewById(R.id.login_main_error_login);
        assertEquals(app.getString(R.string._t_mob_login_deep_link_please_sign_in), error.getText().toString());

        ObserverBus.getInstance().postToDefault(new WebNavigationEvent("landingPage", WebNavigationEvent.WebNavigationAction.AUTH_URL_LOAD));
        idle();
        assertTrue(lastUrl().endsWith("#/accounts"));
        open(link("https://127.0.0.1/uux.aspx#/pushSettings"));
        assertEquals(PushSettingsActivity.class.getName(), nextStarted().getComponent().getClassName());
        open(link("q2://" + app.getPackageName() + "/open?targetPage=%23%2Ftransfers"));
        assertTrue(lastUrl().endsWith("#/transfers"));
        open(link("https://127.0.0.1/uux.aspx#/login"));
        assertTrue(lastUrl().endsWith("#/transfers"));
    }

    @Test
    public void shortcutsDialTheBankOrOpenBranchLocations() {
        open(new Intent().putExtra("shortcut_action", "callus"));
        Intent dial = nextStarted();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:8005550100", dial.getDataString());
        open(new Intent().putExtra("shortcut_action", "locations"));
        assertTrue(lastUrl().endsWith("#/branchLocations"));
    }

    @Test
    public void resultsOfOtherScreensReachTheirTargets() throws Exception {
        activity.onActivityResult(0, 0, new Intent().putExtra("com.q2.module_interfaces.push.device_nickname", "Phone"));
        PushInitializationEvent push = recorder.of(PushInitializationEvent.class).get(0);
        assertEquals(1, push.getSuccessStatus());
        assertEquals("Phone", push.getDeviceNickname());
        activity.onActivityResult(1, 0, new Intent().putExtra("com.q2.module_interfaces.push.route_transition", "messages"));
        assertEquals(WebFragment.mWebView.baseUrl + "#/messages", lastUrl());

        String rdc = "com.q2.module_interface.rdccamera.intentresultkeys.image_result_";
        File front = new File("front.jpg");
        activity.onActivityResult(2, -1, new Intent().putExtra(rdc + "front", front).putExtra(rdc + "error_title", "T"));
        RDCCheckImagesReceivedEvent images = EventBus.getDefault().getStickyEvent(RDCCheckImagesReceivedEvent.class);
        assertEquals(front, images.getRdcImageResult().getFront());
        assertNull(images.getRdcImageResult().getError());
        activity.onActivityResult(2, 0, new Intent().putExtra(rdc + "error_title", "T").putExtra(rdc + "error_message", "M"));
        assertEquals("M", EventBus.getDefault().getStickyEvent(RDCCheckImagesReceivedEvent.class).getRdcImageResult().getError().getMessage());

        List<Integer> moduleResults = new ArrayList<>();
        activity.registerUiModuleCallback((requestCode, resultCode, data) -> moduleResults.add(resultCode));
        activity.onActivityResult(5, 7, null);
        activity.onActivityResult(5, 8, new Intent());
        activity.onActivityResult(5, 9, new Intent());
        assertEquals(List.of(8), moduleResults);

        List<Uri[]> chosen = new ArrayList<>();
        activity.setUploadFilePathCallback(chosen::add);
        activity.onActivityResult(6, -1, new Intent().setData(Uri.parse("content://files/1")));
        activity.currentPhotoPath = "/tmp/photo.jpg";
        activity.setUploadFilePathCallback(chosen::add);
        activity.onActivityResult(6, 0, null);
        activity.currentPhotoPath = null;
        activity.setUploadFilePathCallback(chosen::add);
        activity.onActivityResult(6, 0, null);
        assertEquals("content://files/1", chosen.get(0)[0].toString());
        assertEquals("file:///tmp/photo.jpg", chosen.get(1)[0].toString());
        assertNull(chosen.get(2));

        activity.onActivityResult(7, -1, new Intent().putExtra("settings", "{\"nativeMenu\":false}"));
        idle();
        assertFalse(Settings.getInstance().getAllSettings(app).getBoolean("nativeMenu"));
        assertNotSame(activity, MainActivity.getInstance());
    }

    @Test
    public void downloadGoesThroughDownloadManagerAndOpensWhenDone() {
        activity.onRequestPermissionsResult(3, new String[]{"p"}, new int[]{0});
        assertEquals(3, recorder.of(PermissionsResultEvent.class).get(0).getRequestCode());

        ObserverBus.getInstance().postToDefault(new DownloadEvent("http://127.0.0.1/statement",
                "agent", "attachment; filename=statement.pdf", "application/pdf"));
        ShadowDownloadManager downloads = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
        DownloadManager.Request request = downloads.getRequest(0);
        assertEquals("statement.pdf", shadowOf(request).getTitle().toString());
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        Intent done = new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L);
        app.sendBroadcast(done);
        idle();
        Intent view = nextStarted();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertTrue(view.getDataString().endsWith("/0"));

        controller.pause();
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(done));
    }

    @Test
    public void webEnrollmentPromptPostsSuccessOrOpensItsSubViews() {
        ShadowBiometricManager bio = Shadow.extract(app.getSystemService(BiometricManager.class));
        bio.setCanAuthenticate(true);
        bio.setAuthenticatorType(BiometricManager.Authenticators.BIOMETRIC_STRONG);
        activity.showFingerAuthenticationForWebEnrollment();
        idle();
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        idle();
        assertTrue(recorder.of(BiometricsAuthenticationSuccessEvent.class).get(0).getForWebEnrollment());

        activity.showFingerAuthenticationForWebEnrollment();
        idle();
        ShadowBiometricPrompt.authenticateCurrentSessionWithError(BiometricPrompt.BIOMETRIC_ERROR_NO_BIOMETRICS, "none");
        idle();
        assertTrue(subView() instanceof BiometricsEnrollFragment);
        subView().getView().findViewById(R.id.biometrics_subview_negative).performClick();
        idle();
        assertNull(subView());

        bio.setAuthenticatorType(BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED);
        activity.showFingerAuthenticationForWebEnrollment();
        idle();
        assertTrue(subView() instanceof BiometricsConfigurationFragment);
        subView().getView().findViewById(R.id.biometrics_subview_positive).performClick();
        idle();
        assertNotNull(nextStarted().getAction());
        assertNull(subView());
    }

    @Test
    public void authorizedPromptReportsItsErrorsAndNothingOffline() {
        ShadowBiometricManager bio = Shadow.extract(app.getSystemService(BiometricManager.class));
        bio.setCanAuthenticate(true);
        List<String> errors = new ArrayList<>();
        bio.setAuthenticatorType(BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE);
        activity.showFingerAuthenticationIfAuthorized(false, errors::add);
        assertEquals(app.getString(R.string._t_mob_android_login_biometrics_error_hardware_unavailable), errors.get(0));

        bio.setAuthenticatorType(BiometricManager.Authenticators.BIOMETRIC_STRONG);
        activity.showFingerAuthenticationIfAuthorized(true, errors::add);
        idle();
        ShadowBiometricPrompt.authenticateCurrentSessionWithError(BiometricPrompt.BIOMETRIC_ERROR_HW_NOT_PRESENT, "no");
        idle();
        assertEquals(app.getString(R.string._t_mob_android_login_biometrics_device_not_supported), errors.get(1));
        activity.showFingerAuthenticationIfAuthorized(true, errors::add);
        idle();
        ShadowBiometricPrompt.authenticateCurrentSessionWithError(BiometricPrompt.BIOMETRIC_ERROR_NO_BIOMETRICS, "none");
        idle();
        assertNull(subView());
        activity.showFingerAuthenticationIfAuthorized(true, errors::add);
        idle();
        ShadowBiometricPrompt.authenticateCurrentSessionWithError(BiometricPrompt.BIOMETRIC_ERROR_TIMEOUT, "late");
        idle();
        assertEquals(app.getString(R.string._t_mob_android_login_biometrics_prompt_unexpected_error), errors.get(2));

        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        activity.showFingerAuthenticationIfAuthorized(false, errors::add);
        idle();
        assertEquals(3, errors.size());
    }
}
