/*
 * Runs the app's single-activity shell: one container holds a hidden web fragment and an
 * authentication fragment tagged "initial", and event-bus subscribers switch between them as
 * navigation, login and logout events arrive. The WebNavigationEvent handler drives most
 * transitions. Login paths return to the authentication fragment, and landing-page paths mark the
 * user logged in, set the drawer lock from the nativeMenu setting, run stored JavaScript and apply
 * a pending app link. The navigation drawer is rebuilt from DrawerEvent items and themed from
 * AppColors. Activity results from push, check-capture, file-chooser, settings and UI-module flows
 * become bus events or callbacks. onCreate must run first, because it registers with the bus,
 * creates the web fragment and its web view, loads settings and sets up the drawer, all of which
 * the handlers rely on.
 */
package com.q2.app.core.ui;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.hardware.fingerprint.FingerprintManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.biometric.BiometricManager;
import androidx.core.graphics.ColorUtils;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bugsnag.android.BreadcrumbType;
import com.bugsnag.android.Bugsnag;
import com.q2.app.core.CoreApplication;
import com.q2.app.core.R;
import com.q2.app.core.controllers.authentication.AuthenticationController;
import com.q2.app.core.dagger.ActivityModule;
import com.q2.app.core.dagger.DaggerMainComponent;
import com.q2.app.core.dagger.FingerprintModule;
import com.q2.app.core.dagger.MainComponent;
import com.q2.app.core.databinding.ActivityMainBinding;
import com.q2.app.core.events.ObserverBus;
import com.q2.app.core.events.core.AnimationEvent;
import com.q2.app.core.events.core.BackButtonPressedEvent;
import com.q2.app.core.events.core.BrowserNavigationBarToggleEvent;
import com.q2.app.core.events.core.ClearFocusEvent;
import com.q2.app.core.events.core.DrawerEvent;
import com.q2.app.core.events.core.FirstPageLoadedEvent;
import com.q2.app.core.events.core.FreezeOnlineEvent;
import com.q2.app.core.events.core.PermissionsResultEvent;
import com.q2.app.core.events.core.RunJavascriptEvent;
import com.q2.app.core.events.core.ShowLoadingEvent;
import com.q2.app.core.events.core.StoreEventBasedJavascriptEvent;
import com.q2.app.core.events.core.ThemeRefreshEvent;
import com.q2.app.core.events.core.UnFreezeOnlineEvent;
import com.q2.app.core.events.core.UpdateUnreadCountEvent;
import com.q2.app.core.events.login.BiometricsAuthenticationSuccessEvent;
import com.q2.app.core.events.login.FailedLoginResponseEvent;
import com.q2.app.core.events.login.LoginEvent;
import com.q2.app.core.events.mrdc.RDCCheckImagesReceivedEvent;
import com.q2.app.core.events.nav.CloseSubViewEvent;
import com.q2.app.core.events.nav.ShowSubViewEvent;
import com.q2.app.core.events.network.DownloadEvent;
import com.q2.app.core.events.network.TranslucentStatusBarEvent;
import com.q2.app.core.events.network.WebNavigationAfterLoadEvent;
import com.q2.app.core.events.network.WebNavigationEvent;
import com.q2.app.core.events.push.PushInitializationEvent;
import com.q2.app.core.managers.NavigationManager;
import com.q2.app.core.managers.Q2DownloadManager;
import com.q2.app.core.models.DrawerItem;
import com.q2.app.core.models.DynamicItem;
import com.q2.app.core.modules.MobModuleStore;
import com.q2.app.core.modules.ModuleTypes;
import com.q2.app.core.online.LoginStateController;
import com.q2.app.core.online.NetworkedWebView;
import com.q2.app.core.online.WebConnectionReloadCounter;
import com.q2.app.core.online.WebFragment;
import com.q2.app.core.smart.Q2AdListener;
import com.q2.app.core.ui.login.BiometricsConfigurationFragment;
import com.q2.app.core.ui.login.BiometricsEnrollFragment;
import com.q2.app.core.ui.login.LoginBackgroundImageManager;
import com.q2.app.core.ui.login.Q2BioMetricAuthentication;
import com.q2.app.core.utils.AppLinking;
import com.q2.app.core.utils.ConnectivityMonitor;
import com.q2.app.core.utils.Errors;
import com.q2.app.core.utils.FragAnimations;
import com.q2.app.core.utils.SecureStorage;
import com.q2.app.core.utils.Settings;
import com.q2.app.core.utils.ShortCuts;
import com.q2.app.core.utils.Storage;
import com.q2.app.core.utils.Utils;
import com.q2.app.core.utils.Web;
import com.q2.app.core.utils.ratings.AppRatings;
import com.q2.app.core.utils.ratings.RatingsDisplayRules;
import com.q2.app.core.utils.ratings.RatingsPreferences;
import com.q2.app.core.web.ModulesExtension;
import com.q2.app.q2_modules.SdkModuleStore;
import com.q2.app.ws.Constants;
import com.q2.module_interfaces.InboundSsoModule;
import com.q2.module_interfaces.rdc.RdcError;
import com.q2.module_interfaces.rdc.RdcImageResult;
import com.q2.q2_ui_components.theme.AppColors;
import com.q2.q2_ui_components.theme.Theme;
import com.q2.q2_ui_components.utils.Strings;
import com.q2.q2_ui_components.widgets.q2ad.Q2AdModel;
import com.q2.q2_ui_components.widgets.q2ad.Q2AdView;
import com.q2.q2_ui_components.widgets.q2drawer.Q2DrawerItem;
import com.q2.q2_ui_components.widgets.q2drawer.Q2DrawerItemGroup;

import java.io.File;
import java.security.KeyStore;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;

import login.LoginResponse;
import login.LoginResponseKeys;

import org.greenrobot.eventbus.Subscribe;

import org.json.JSONException;
import org.json.JSONObject;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import timber.log.Timber;

public class MainActivity extends AppCompatActivity implements OnFragmentInteractionListener, Q2AdListener {
    /**
     * Static so that other code can reach the web fragment. Each onCreate replaces it with a new
     * instance.
     */
    public static WebFragment webFrag;
    /**
     * Set to true when a landing-page path is navigated, and set back to false inside
     * moveToLogin's UI runnable.
     */
    public static Boolean loggedIn = false;
    /**
     * Assigned in onCreate after the content view is set and before the web fragment is created,
     * so it is null until the first onCreate reaches that point.
     */
    public static MainActivity mInstance = null;
    /**
     * Mirrors FLAG_TRANSLUCENT_STATUS so that setTranslucentStatusBar and
     * clearTranslucentStatusBar touch the window flags only when the state actually changes.
     */
    public static boolean isStatusBarTranslucent = false;
    private static final String TAG = "MainActivity";
    protected ActivityMainBinding binding;
    Q2AdView q2AdView;
    @Nullable
    FingerprintManager mFingerprintManager;
    SharedPreferences mSharedPreferences;
    public KeyStore mKeyStore;
    public KeyGenerator mKeyGenerator;
    public Cipher mCipher;
    KeyguardManager mKeyguardManager;
    private MainComponent component;
    private CharSequence mTitle;
    private ConnectivityMonitor connectivityMonitor;
    private AppColors colors;
    private NavigationManager mNavManager;
    private NetworkedWebView mWebView;
    private ProgressDialog mLoadingDialog;
    /**
     * Set by a NATIVE_ENROLL login event. The next non-login WebNavigationEvent takes the
     * native-enroll transition instead of transitionToWeb and then resets this flag.
     */
    private Boolean mNativeEnrollLogin = false;
    private AlertDialog mNetworkErrorDialog;
    /**
     * The first displayed drawer item whose short name is "dashboard". It is never reset, so later
     * drawer rebuilds keep the first one found.
     */
    private DrawerItem homeItem;
    /**
     * Route of the top-level message-center drawer item, used to find the rows and groups whose
     * badges show the unread count.
     */
    private String messagesItemRoute;
    /**
     * Loaded in onCreate and read for nativeMenu, appRatings and landing-page detection, so those
     * handlers assume onCreate has run.
     */
    private JSONObject allSettings;

    /**
     * Flat list of displayed leaf items: the children of groups and the top-level items without
     * children. It is cleared on every ADD DrawerEvent, and parents that have children are never
     * added.
     */
    private ArrayList<DrawerItem> mobileDrawerItemsArrayList = new ArrayList<DrawerItem>();
    /**
     * True from a successful login until 5000 ms pass or a non-login path arrives. While it is
     * true, paths ending in "login" do not call moveToLogin.
     */
    private Boolean ignoringLoginRequest = false;
    /**
     * A download that resumes, and is then cleared, when a permission result arrives whose first
     * entry is granted.
     */
    private DownloadEvent mSavedDownloadEvent;

    // preselects the Home item until the landing page enables the native menu
    private boolean drawerFirstInit = true;

    /**
     * The last reported unread message count, clamped at zero. It feeds the badges and the content
     * description of the "messages" row.
     */
    private int unreadCount;

    /**
     * Checked when a file-chooser result carries no data Uri. If the path is non-empty, its file
     * Uri is handed to the upload callback.
     */
    public String currentPhotoPath = null;
    /**
     * Answered at most once by the request-code-6 branch of onActivityResult, then cleared.
     */
    private ValueCallback<Uri[]> uploadFilePathCallback;

    /**
     * Maps an event name to a script. When a landing page loads, entries whose key is
     * "landingPage" (in any case) run and are dropped, and the rest are kept.
     */
    private HashMap<String, String> mJavascriptEvents = new HashMap<>();
    private LoginBackgroundImageManager loginBackgroundImageManager;
    private AppRatings mAppRatings;
    /**
     * Receives a request-code-5 activity result once and is then cleared. openAppLinkModule starts
     * UI modules with that code.
     */
    private ModulesExtension.UIModuleCallback uiModuleCallback;

    /**
     * Remembered from a TranslucentStatusBarEvent that cleared translucency. The next event then
     * restores translucency whatever it asks for.
     */
    private boolean isTranslucentDisabledForNativeView = false;
    /**
     * Filled in from the web app's branding config by getDashboardBrandingConfigs. While it is
     * false, TranslucentStatusBarEvent is ignored.
     */
    private boolean isDashboardBrandingEnabled = false;
    /**
     * Also set from the branding config. It picks the status-bar icon colour in
     * toggleStatusBarTextFont.
     */
    private boolean isStatusBarTextWhite = false;
    private Q2BioMetricAuthentication q2BioMetricAuthentication;
    private AuthenticationController authenticationController;

    /**
     * Returns the activity most recently created through onCreate, or null before any has been
     * created.
     */
    public static MainActivity getInstance() {
        return mInstance;
    }

    /**
     * Routes every web navigation request. NON_AUTH_URL_LOAD paths are either special commands or
     * sub pages. Both FULLSCREEN actions load the URL directly. All other actions go through the
     * login and landing-page checks and end by showing the web fragment. It is synchronized on the
     * activity, like moveToLogin and the transition methods.
     */
    @Subscribe
    public synchronized void onEvent(WebNavigationEvent event) {
        // Any non-login path ends the post-login window early. For example, after SUCCESS sets the
        // flag, a path ending in "dashboard" clears it before the 5 second timer does, so a later
        // login path is honoured again.
        if (ignoringLoginRequest && !event.getPath().endsWith("login")) {
            ignoringLoginRequest = false;
        }

        if (event.getAction() == WebNavigationEvent.WebNavigationAction.NON_AUTH_URL_LOAD) {
            // "loginstep" means the web login flow has moved on. dismissNativeLogin hides the
            // spinner and shows the web fragment.
            if (event.getPath().equalsIgnoreCase("loginstep")) {
                dismissNativeLogin();
                return;
            } else if (event.getPath().equalsIgnoreCase("logout")) {
                if (MobModuleStore.getInstance().isModuleEnabled("inboundSSO")) {
                    Objects.requireNonNull(MobModuleStore.getInstance().getModuleByType(InboundSsoModule.class, ModuleTypes.AUTH_INBOUND_SSO));
                    Function0<Unit> onLogout = () -> {
                        moveToLogin();
                        return Unit.INSTANCE;
                    };
                    // fails with a NullPointerException
                    throw null;
                } else {
                    moveToLogin();
                }
                return;
            }
            else if (event.getPath().contains("UpdateContainer")) {
                // For paths containing "UpdateContainer", the keyboard is hidden and the web
                // fragment shown without loading anything. The focused view can be null, in which
                // case the hide call throws; the empty catch lets the transition go ahead anyway.
                try {  // dismiss the keyboard
                    View view = MainActivity.this.getCurrentFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                } catch (Exception e) {
                }

                transitionToWeb();
                return;
            }



            // No sub page is loaded while the authentication fragment is being removed or is
            // detached. The event is logged and dropped instead.
            Fragment initFrag = getSupportFragmentManager().findFragmentByTag("initial");

            if (initFrag != null && (initFrag.isRemoving() || initFrag.isDetached())) {
                Log.e(TAG, "fragment not loaded");
                return;
            }

            // The spinner cannot be cancelled by the user. It stays up until showLoading(false),
            // which both transition methods and a ShowLoadingEvent(false) reach.
            showLoading(true);

            Timber.d("loading: " + event.getPath());

            // Loads the path as a sub page through the web view that WebFragment holds statically.
            WebFragment.mWebView.LoadSubPage(event.getPath());

            return;
        } else if (event.getAction() == WebNavigationEvent.WebNavigationAction.FULLSCREEN_LOAD_WITH_AUTH) {
            // FULLSCREEN_LOAD_WITH_AUTH loads the URL, hides the keyboard, and then removes any
            // native enroll overlay while showing the web fragment.
            WebFragment.mWebView.loadUrl(event.getPath());

            try {
                View view = MainActivity.this.getCurrentFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            } catch (Exception e) {
            }

            //remove native enroll fragment and show web
            transitionFromNativeEnrollToWeb();
            return;
        }
        else if (event.getAction() == WebNavigationEvent.WebNavigationAction.FULLSCREEN_LOAD_NO_FRAG_ACTIONS) {
            // FULLSCREEN_LOAD_NO_FRAG_ACTIONS only loads the URL and hides the keyboard. The
            // fragments are left exactly as they are.
            WebFragment.mWebView.loadUrl(event.getPath());

            try {
                View view = MainActivity.this.getCurrentFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            } catch (Exception e) {
            }

            return;
        }

        // For the remaining actions, a path ending in "login" returns to the authentication
        // fragment unless a login has just succeeded. For example, a redirect to a login path
        // within 5 seconds of SUCCESS is ignored and does not reopen the login screen.
        if (event.getPath().endsWith("login")) {
            if (!ignoringLoginRequest) {
                moveToLogin();
            }

            return;
        }

        // Once a landing page loads, the drawer stays locked unless the nativeMenu setting is
        // true. Unlocking also clears drawerFirstInit, so later drawer rebuilds stop preselecting
        // the "Home" row.
        if (Web.isLandingPage(event.getPath(), allSettings)) {
            loggedIn = true;
            if (!allSettings.optBoolean("nativeMenu", false)) {
                lockDrawer(true);
            } else {
                lockDrawer(false);
                drawerFirstInit = false;
            }

            // The ratings prompt is considered only when the appRatings setting is true.
            // AppRatings applies its own display rules.
            if (allSettings.optBoolean("appRatings", false)) {
                mAppRatings.showAppRatings();
            }

            ignoringLoginRequest = false;

            // A new map is built instead of removing entries during iteration, which would throw
            // ConcurrentModificationException on a HashMap. For example, {landingPage: a(), other:
            // b()} posts a() and keeps {other: b()}.
            HashMap<String, String> copy = new HashMap<>();
            Set<Map.Entry<String, String>> entries = mJavascriptEvents.entrySet();

            for (Map.Entry<String, String> entry : entries) {
                String key = entry.getKey();

                if (key.equalsIgnoreCase("landingPage")) {
                    ObserverBus.getInstance().postToDefault(new RunJavascriptEvent(entry.getValue()));
                    continue;
                }

                copy.put(key, entry.getValue());
            }

            // Cookies set during login are written to persistent storage once the landing page is
            // reached.
            CookieManager.getInstance().flush();
            mJavascriptEvents = copy;

            // The web app's dashboard branding decides how TranslucentStatusBarEvent acts.
            getDashboardBrandingConfigs();

            // Applies a deep link that was stored while the user was still logged out.
            handleAppLink();
        }

        // If not loading online nav then show the web frag.
        if (!event.getPath().endsWith("login")) {
            try {
                View view = MainActivity.this.getCurrentFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            } catch (Exception e) {
            }

            // A native-enroll login takes the enroll-specific transition once. Resetting the flag
            // sends the next navigation through transitionToWeb.
            if (mNativeEnrollLogin) {
                //remove native enroll fragment and show web
                transitionFromNativeEnrollToWeb();
                mNativeEnrollLogin = false;
                return;
            }

            transitionToWeb();
        }
    }

    /**
     * Shows or hides the spinner with the default "Loading ..." message.
     */
    public void showLoading(boolean show) {
        showLoading(show, null);
    }

    /**
     * Keeps one dialog while it is shown. Calling with show true while it is visible only changes
     * the message. Hiding cancels and drops the dialog, so the next show builds a fresh one tinted
     * with the current theme colour. The dialog cannot be cancelled, so only showLoading(false)
     * removes it.
     */
    public void showLoading(boolean show, String message) {
        if (show) {
            if (mLoadingDialog == null) {
                mLoadingDialog = new ProgressDialog(this);
                mLoadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                mLoadingDialog.setIndeterminate(true);

                // The indeterminate drawable is mutated before tinting so that the colour filter
                // does not change the state it shares with other progress bars.
                Drawable drawable = new ProgressBar(this).getIndeterminateDrawable().mutate();
                if (colors != null) {
                    // Color.parseColor throws IllegalArgumentException when themePrimary is not a
                    // colour string it accepts.
                    drawable.setColorFilter(Color.parseColor(colors.themePrimary), PorterDuff.Mode.SRC_IN);
                }
                mLoadingDialog.setIndeterminateDrawable(drawable);
                mLoadingDialog.setCancelable(false);
            }
            if (message == null) {
                mLoadingDialog.setMessage("Loading ...");
            } else {
                mLoadingDialog.setMessage(message);
            }
            mLoadingDialog.show();
        } else {
            if (mLoadingDialog != null) {
                mLoadingDialog.cancel();
                mLoadingDialog = null;
            }
        }
    }

    /**
     * The UI work runs through runOnUiThread so that bus handlers on other threads can call this
     * method. When it is called off the main thread, the LOGGEDOFF event can be posted before the
     * runnable has run.
     */
    protected synchronized void moveToLogin() {
        runOnUiThread(new Runnable() {
            @Override
            public synchronized void run() {
                mWebView.setFocusable(false);
                lockDrawer(true);
                loggedIn = false;
                // Clearing history leaves the web view's back stack empty after logout.
                mWebView.clearCache(true);
                mWebView.clearHistory();

                if (binding.drawerLayout.isDrawerOpen(GravityCompat.START)) {
                    binding.drawerLayout.closeDrawer(GravityCompat.START);
                }

                // Fragment work is skipped while the activity is finishing. The authentication
                // fragment is added under "initial" if it is absent, or shown again, and the web
                // fragment is hidden in the same transaction.
                if (!isFinishing()) {
                    Fragment f = getSupportFragmentManager().findFragmentByTag("initial");

                    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                    ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);

                    if (f == null) {
                        ft.add(R.id.container, getAuthenticationFragment(), "initial");
                    } else {
                        ft.show(f);
                    }

                    ft.hide(webFrag);
                    ft.commit();
                }

                // Any ratings prompt is removed when the user returns to login.
                mAppRatings.hideAppRatings();
            }
        });

        ObserverBus.getInstance().postToDefault(new LoginEvent(LoginEvent.LoginAction.LOGGEDOFF));
    }

    /**
     * Shows the web fragment only after LoginStateController reports that the web app has loaded.
     * Otherwise it shows the network error dialog, unless the login page itself has loaded, and
     * returns with the fragments unchanged and the spinner still up.
     */
    protected synchronized void transitionToWeb() {
        if (!LoginStateController.getInstance().isUUXLoaded()) {
            if (!LoginStateController.getInstance().isUUXLoginPageLoaded())
                showNetworkError();

            return;
        }

        //first grab initial before moving currently displayed to back
        Fragment initFrag = getSupportFragmentManager().findFragmentByTag("initial");

        // The authentication fragment is passed on for removal only when it is actually on screen.
        // One that is hidden, detached, being removed or not visible stays in place.
        if (initFrag != null && (initFrag.isRemoving() || initFrag.isDetached() || initFrag.isHidden() || !initFrag.isVisible()))
            initFrag = null;

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // attach the web fragment to the container and show it
        showWebFragmentTransactionBuilder(transaction, initFrag, 6);
        // Focus moves into the web view, and the fragment is marked to be retained across
        // configuration changes.
        webFrag.getView().requestFocus();
        webFrag.setRetainInstance(true);


        showLoading(false);
    }

    /**
     * Works like transitionToWeb, with these differences: it removes the "initial" fragment
     * whatever its visibility, posts FreezeOnlineEvent, removes a visible "overlay" fragment, and
     * skips the LoginStateController check. Any exception ends the method quietly, leaving the
     * steps done before it in place.
     */
    protected synchronized void transitionFromNativeEnrollToWeb() {
        try {
            //first grab initial and current before moving both to back
            Fragment initFrag = getSupportFragmentManager().findFragmentByTag("initial");
            Fragment curFrag = getSupportFragmentManager().findFragmentByTag("overlay");

            // attach the web fragment to the container and show it
            showWebFragmentTransactionBuilder(getSupportFragmentManager().beginTransaction(), initFrag, 6);

            // The freeze is lifted by the UnFreezeOnlineEvent that onAnimationEvent posts when an
            // animation ends.
            ObserverBus.getInstance().postToDefault(new FreezeOnlineEvent());


            if (!isFinishing() && curFrag != null && curFrag.isVisible()) {
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                FragAnimations.setTransactionAnimation(ft, 3);
                ft.remove(curFrag).commit();
            }

            showLoading(false);

            webFrag.getView().requestFocus();

            webFrag.setRetainInstance(true);

        } catch (Exception e) {
        }
    }


    @Override
    public void
    onRequestPermissionsResult(int requestCode,
                               @NonNull String[] permissions,
                               @NonNull int[] grantResults) {
        // Permission results go out in this order: SDK lifecycle modules, the web fragment, bus
        // subscribers and the framework. Only after that is a saved download resumed.
        SdkModuleStore.INSTANCE.lifeCycleModuleNotifyOnRequestPermissionsResult(requestCode, permissions, grantResults);

        if (webFrag != null) {
            webFrag.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

        ObserverBus.getInstance().postToDefault(new PermissionsResultEvent(requestCode, permissions, grantResults));
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only the first grant result is checked. For example, results [GRANTED, DENIED] still
        // resume the saved download.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (mSavedDownloadEvent != null) {
                new Q2DownloadManager(this).downloadFile(mSavedDownloadEvent, null);
                mSavedDownloadEvent = null;
            }
        }
    }

    /**
     * Dispatches on the request code. Each branch ignores a null intent, except code 6, which
     * answers the upload callback even without an intent. super runs last, except when code 6
     * arrives with no pending callback and returns first.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent intent) {
        if (requestCode == 0) {

            if (intent != null) {

                // Code 0 turns the push registration result extras into a PushInitializationEvent.
                // The success status defaults to 1 when the extra is absent.
                int successStatus = intent.getIntExtra("com.q2.module_interfaces.push.success_status", 1);
                String fcmToken = intent.getStringExtra("com.q2.module_interfaces.push.fcm_token");
                String deviceNickname = intent.getStringExtra("com.q2.module_interfaces.push.device_nickname");
                String errorMessage = intent.getStringExtra("com.q2.module_interfaces.push.error_message");
                String lastChangeDate = intent.getStringExtra("com.q2.module_interfaces.push.last_change_date");

                PushInitializationEvent pushInitializationEvent = new PushInitializationEvent(successStatus, fcmToken, deviceNickname, lastChangeDate, errorMessage);

                ObserverBus.getInstance().postToDefault(pushInitializationEvent);
            }

        } else if (requestCode == 1) {
            if (intent != null) {
                // Code 1 appends the route from a tapped push notification to the base URL after
                // "#/". For example, base B and route "messages" load B#/messages.
                String clickAction = intent.getStringExtra("com.q2.module_interfaces.push.route_transition");
                String url = mWebView.baseUrl + "#/" + clickAction;
                mWebView.loadUrl(url);
            }
        } else if (requestCode == 2) {
            if (intent != null) {
                // Code 2 collects the captured check images and submission files. An RdcError is
                // built only when both the error title and the message are present. The event is
                // posted sticky, so a subscriber that registers later still receives it.
                File frontImage =
                        (File) intent.getSerializableExtra("com.q2.module_interface.rdccamera.intentresultkeys.image_result_front");
                File backImage =
                        (File) intent.getSerializableExtra("com.q2.module_interface.rdccamera.intentresultkeys.image_result_back");
                File frontImageSubmissionData =
                        (File) intent.getSerializableExtra("com.q2.module_interfaces.rdccamera.intentresultkeys.image_result_front_submission_data");
                File backImageSubmissionData =
                        (File) intent.getSerializableExtra("com.q2.module_interfaces.rdccamera.intentresultkeys.image_result_back_submission_data");
                String errorTitle = intent.getStringExtra("com.q2.module_interface.rdccamera.intentresultkeys.image_result_error_title");
                String errorMessage = intent.getStringExtra("com.q2.module_interface.rdccamera.intentresultkeys.image_result_error_message");

                RdcError errorInfo = null;
                if (errorTitle != null && errorMessage != null) {
                    errorInfo = new RdcError(errorTitle, errorMessage);
                }

                RdcImageResult rdcImageResult = new RdcImageResult(frontImage, backImage, frontImageSubmissionData, backImageSubmissionData, errorInfo);
                RDCCheckImagesReceivedEvent imagesReceivedEvent = new RDCCheckImagesReceivedEvent(rdcImageResult);

                ObserverBus.getInstance().postStickyToDefault(imagesReceivedEvent);
            }
        } else if (requestCode == 6) {
            // result of the file chooser for web uploads
            if (null == uploadFilePathCallback) return;
            // Code 6 prefers the picked content Uri. Otherwise it uses the file Uri of the photo
            // path if one was set. Otherwise it passes null, which tells the web page that no file
            // was chosen.
            if (resultCode == Activity.RESULT_OK && intent != null && intent.getData() != null) {
                uploadFilePathCallback.onReceiveValue(new Uri[]{intent.getData()});
            } else if (currentPhotoPath != null && !currentPhotoPath.isEmpty()) {
                // No data returned, so a photo may have been taken
                File file = new File(currentPhotoPath);
                Uri localUri = Uri.fromFile(file);
                uploadFilePathCallback.onReceiveValue(new Uri[]{localUri});
            } else {
                uploadFilePathCallback.onReceiveValue(null);
            }
            // Cleared so that the web page's callback is answered only once.
            uploadFilePathCallback = null;
        } else if (requestCode == 7) {

            if (intent != null) {
                try {
                    // Code 7 stores the returned settings JSON and recreates the activity to apply
                    // it. Invalid JSON is only printed, and recreate still runs.
                    JSONObject responseSettings = new JSONObject(intent.getStringExtra("settings"));
                    Settings.getInstance().updateSettings(responseSettings, getApplicationContext());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                recreate();
            }

        }
        // callback result for external modules
        else if (requestCode == 5) {
            // Code 5 is forwarded once to the UI module callback registered before the module was
            // started.
            if (intent != null && uiModuleCallback != null) {
                uiModuleCallback.onActivityResult(requestCode, resultCode, intent);
                uiModuleCallback = null;
            }
        }

        // The base class still receives every result handled above, so fragments that started
        // activities also get theirs.
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onFragmentInteraction(Uri uri) {
    }

        /*****************************************************
         * Setup functions
         *****************************************************/

    public synchronized void showSDkFragment(Fragment f, int animationType) {
        // Replaces any fragment tagged "sdk" with f, or only removes it when f is null. While an
        // SDK fragment is shown, the "initial" and "overlay" views hide their descendants from
        // accessibility services, and removing it restores them. f normally has no view right
        // after add, because the commit is scheduled rather than run at once.
        Fragment mContainerFrag = getSupportFragmentManager().findFragmentByTag("initial");
        Fragment mOverlayFrag = getSupportFragmentManager().findFragmentByTag("overlay");
        Fragment mSDKFrag = getSupportFragmentManager().findFragmentByTag("sdk");
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        if (animationType != 0) {
            FragAnimations.setTransactionAnimation(ft, animationType);
        }

        if (mSDKFrag != null) {
            ft.remove(mSDKFrag);
        }

        if (f != null) {
            ft.add(R.id.container, f, "sdk");
            if (f.getView() != null) {
                f.getView().setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
            }
            if (mContainerFrag != null && mContainerFrag.getView() != null) {
                mContainerFrag.getView().setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
            }
            if (mOverlayFrag != null && mOverlayFrag.getView() != null) {
                mOverlayFrag.getView().setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
            }
        } else {
            if (mContainerFrag != null && mContainerFrag.getView() != null) {
                mContainerFrag.getView().setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
            }
            if (mOverlayFrag != null && mOverlayFrag.getView() != null) {
                mOverlayFrag.getView().setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
            }
        }

        ft.commit();
    }

    /**
     * Takes ownership of ft and commits it unless the activity is finishing. It adds the web
     * fragment if it is not yet added, removes newFrag when one is given, and shows the web
     * fragment. The animation is skipped while an SDK fragment is present. Callers must not commit
     * ft themselves.
     */
    public synchronized void showWebFragmentTransactionBuilder(FragmentTransaction ft, Fragment newFrag, int animationType) {
        mWebView.setFocusable(true);
        mWebView.setFocusableInTouchMode(true);

        if (!isFinishing()) {
            if (!webFrag.isAdded()) {
                ft.add(R.id.container, webFrag);
            }

            Fragment mSDKFrag = getSupportFragmentManager().findFragmentByTag("sdk");
            if (animationType != 0 && mSDKFrag == null) {
                FragAnimations.setTransactionAnimation(ft, animationType);
            }

            if (newFrag != null) {
                ft.remove(newFrag);
            }

            ft.show(webFrag).commit();
        }
    }

    /**
     * Removes any previous "dialog" fragment and shows f under that tag.
     */
    public synchronized void showSDKDialogFragment(DialogFragment f) {
        FragmentTransaction fm = getSupportFragmentManager().beginTransaction();
        // remove any previous dialog
        Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
            fm.remove(prev);
        }
        // The back-stack entry lets Back undo this transaction. DialogFragment.show commits the
        // transaction, including the removal.
        fm.addToBackStack(null);
        // Create and show the dialog.
        f.show(fm, "dialog");
    }

    public void clearFocus(View v) {
        ObserverBus.getInstance().postToDefault(new ClearFocusEvent());
    }

    /**
     * Posts the stored dashboard item as a DrawerEvent, the same event a tap on that row would
     * post.
     */
    public void navigateHome() {
        ObserverBus.getInstance().postToDefault(new DrawerEvent(homeItem));
    }

    /**
     * Matches routes without regard to case over the leaf items and returns the first match, or
     * null. Parents that have children are not in the list, so their routes never match.
     */
    public DrawerItem getDrawerItemByRoute(String route) {
        for (DrawerItem item : mobileDrawerItemsArrayList) {
            if (item.getRoute() != null && item.getRoute().equalsIgnoreCase(route)) {
                return item;
            }
        }

        return null;
    }

    @Subscribe
    public void onUpdateUnreadCountEvent(UpdateUnreadCountEvent event) {
        // Negative counts are clamped, so -3 is stored as 0. The badges are updated on the UI
        // thread only when the drawer exists and a messages route is known. Matching rows and
        // parent groups both show the count.
        unreadCount = event.getUnreadMessageCount() > 0 ? event.getUnreadMessageCount() : 0;
        if (binding.drawer != null && messagesItemRoute != null && !messagesItemRoute.isEmpty()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    binding.drawer
                            .findItemsByRoute(messagesItemRoute)
                            .forEach(item -> item.setBadge(String.valueOf(unreadCount)));

                    binding.drawer
                            .findGroupByRoute(messagesItemRoute)
                            .forEach(group -> group.setParentBadge(String.valueOf(unreadCount)));
                }
            });
        }
    }

    @Subscribe
    public void onDownloadEvent(DownloadEvent event) {
        // Every download event starts a download at once through a new download manager.
        new Q2DownloadManager(this).downloadFile(event, null);
    }

    @Subscribe
    public void onFailedLoginResponseEvent(FailedLoginResponseEvent event) {
        Objects.requireNonNull(MobModuleStore.getInstance().getModuleByType(InboundSsoModule.class, ModuleTypes.AUTH_INBOUND_SSO));
        getSupportFragmentManager().findFragmentById(R.id.container);
    }

    @Subscribe
    public void onShowLoadingEvent(ShowLoadingEvent event) {
        showLoading(event.getShow(), event.getExtraMessage());
    }

    @Subscribe
    public void onAnimationEvent(AnimationEvent event) {
        // The end of an animation lifts the freeze that transitionFromNativeEnrollToWeb applied to
        // the online view.
        if (event.getAnimationState() == AnimationEvent.getAnimationStateEnded()) {
            ObserverBus.getInstance().postToDefault(new UnFreezeOnlineEvent());
        }
    }
    /**
     * Acts only when the web config enables dashboard branding. Translucent mode pushes the drawer
     * menu down by the status-bar height, and clearing it resets the margin to 0. The method ends
     * with a single hide-then-show commit that leaves the web fragment visible.
     */
    @Subscribe
    public void onEvent(TranslucentStatusBarEvent event) {
        if (isDashboardBrandingEnabled) {
            toggleStatusBarTextFont();
            // If an earlier event cleared translucency for a native view, this event restores
            // translucency whatever it asks for, and the remembered flag is reset.
            if (event.isShowTranslucentStatusBar() || isTranslucentDisabledForNativeView) {
                isTranslucentDisabledForNativeView = false;
                setTranslucentStatusBar();
                binding.drawer.setMarginForMenu(getStatusBarHeight());
            } else {
                isTranslucentDisabledForNativeView = event.isTranslucentDisabledForNativeView();
                clearTranslucentStatusBar();
                binding.drawer.setMarginForMenu(0);
            }
            hideAndShowWebFragment();
        }
    }

    /**
     * Showing a browser navigation bar locks the drawer closed and replaces any earlier bar view.
     * Hiding it removes only the given view and unlocks the drawer only when nativeMenu is on.
     */
    @Subscribe
    public void toggleBrowserNavigationView(BrowserNavigationBarToggleEvent event) {
        if (event.getShow()) {
            this.lockDrawer(true);
            binding.bnv.removeAllViews();
            binding.bnv.addView(event.getView());
            binding.bnv.setVisibility(View.VISIBLE);
        } else {
            if (allSettings.optBoolean("nativeMenu", false)) {
                this.lockDrawer(false);
            }
            binding.bnv.removeView(event.getView());
            binding.bnv.setVisibility(View.GONE);
        }
    }


    @Subscribe
    public void storeJavascriptEvent(StoreEventBasedJavascriptEvent event) {
        // A later event with the same name replaces the earlier script.
        mJavascriptEvents.put(event.getEventName(), event.getJavascript());
    }

    @Subscribe
    public void stopShowingFirstLoadSpinner(FirstPageLoadedEvent event) {
        // Replays a navigation that was deferred until the first page loaded. The sticky event is
        // removed before its inner WebNavigationEvent is posted, so the navigation runs once.
        if (ObserverBus.getInstance().getStickyEventFromDefault(WebNavigationAfterLoadEvent.class) != null) {
            Log.e(TAG, "picking up webnav sticky event after load");
            WebNavigationAfterLoadEvent customEvent = ObserverBus.getInstance().getStickyEventFromDefault(WebNavigationAfterLoadEvent.class);
            ObserverBus.getInstance().removeStickyEventFromDefault(WebNavigationAfterLoadEvent.class);
            ObserverBus.getInstance().postToDefault(customEvent.getWebNavigationEvent());
        }
    }


    /**
     * Only OPEN and ADD are handled here; other actions are just logged. The work is posted to
     * binding.drawer, so it runs on the UI thread. The sticky DrawerEvent is removed on every
     * call, including the replay from onCreate.
     */
    @Subscribe
    public void onEvent(DrawerEvent event) {
        Log.d(TAG, "DrawerEvent: " + event.getAction().name());

        if (event.getAction() == DrawerEvent.Action.OPEN) {
            binding.drawer.post(() -> binding.drawerLayout.openDrawer(Gravity.LEFT));
        } else if (event.getAction() == DrawerEvent.Action.ADD) {
            if (binding.drawer != null) binding.drawer.post(() -> {
                // Each ADD replaces the drawer contents and the leaf list completely.
                binding.drawer.clearDrawer();
                mobileDrawerItemsArrayList.clear();
                addDrawerItems(event);
            });
        }
        ObserverBus.getInstance().removeStickyEventFromDefault(DrawerEvent.class);
    }

    /**
     * NATIVE_ENROLL only flags the next navigation and returns. LOGGING_IN shows the spinner when
     * the event asks for it, and FAILED hides it.
     */
    @Subscribe
    public void onLoginEvent(LoginEvent event) {

        if (event.getAction() == LoginEvent.LoginAction.NATIVE_ENROLL) {
            mNativeEnrollLogin = true;
            return;
        }
        if (event.getAction() == LoginEvent.LoginAction.LOGGING_IN) {
            showLoading(event.isShowLoading());
        }
        if (event.getAction() == LoginEvent.LoginAction.FAILED) {
            showLoading(false);
        }

        // SUCCESS opens a 5000 ms window in which login paths are ignored. A second SUCCESS while
        // the window is open does not restart the timer, but it still counts toward the ratings
        // prompt.
        if (event.getAction() == LoginEvent.LoginAction.SUCCESS) {
            if (!ignoringLoginRequest) {
                ignoringLoginRequest = true;
                new Handler().postDelayed(() -> ignoringLoginRequest = false, 5000L);
            }
            incrementSuccessfulLoginsSinceLastRatingsPrompt();
        }
    }

    /**
     * Back goes first to any BackButtonPressedEvent subscriber, and otherwise closes an open
     * "overlay" subview. super is never called, so Back does not finish the activity here.
     */
    @Override
    public void onBackPressed() {
        Log.d(TAG, "Back Button Pressed");
        if (ObserverBus.getInstance().defaultHasSubscriberForEvent(BackButtonPressedEvent.class)) {
            ObserverBus.getInstance().postToDefault(new BackButtonPressedEvent());
        } else if (getSupportFragmentManager().findFragmentByTag("overlay") != null) {
            ObserverBus.getInstance().postToDefault(new CloseSubViewEvent(Boolean.TRUE, 3));
        }
    }

    /*****************************************************
     * Drawer functions
     *****************************************************/
    public void lockDrawer(boolean shouldLock) {
        if (shouldLock) {
            binding.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        } else {
            binding.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        }
    }

    /**
     * Builds drawer rows from the event items that pass shouldDisplayOnMobileMenu. An item with
     * children becomes a group whose displayed children are rows, and any other item becomes a
     * single row. A tap selects the row, themes the drawer again, closes the drawer and posts a
     * DrawerEvent for that item.
     */
    private void addDrawerItems(DrawerEvent event) {
        for (DrawerItem item : event.getDrawerItems()) {
            if (item.shouldDisplayOnMobileMenu(this)) {
                // Only the first dashboard item is kept, even across later rebuilds.
                if (homeItem == null && item.getShortName().equals("dashboard")) {
                    homeItem = item;
                }

                //if messages element with no parent node id get its unread count
                if (item.getCssClass() != null && item.getCssClass().contains("message-center") && item.getParentNodeId() == 0) {
                    if (unreadCount > 0) {
                        item.setUnreadCount(unreadCount);
                    }

                    messagesItemRoute = item.getRoute();
                }

                if (item.hasChildren()) {
                    Q2DrawerItemGroup group = new Q2DrawerItemGroup(this);
                    group.setParentIcon(item.getIcon());
                    group.setParentBadge(String.valueOf(item.getUnreadCount()));
                    group.setParentTitle(item.getDisplayText(this));
                    group.setContentDescForTitle(item.getContentDescId());

                    for (DrawerItem child : item.getChildren()) {
                        if (child.shouldDisplayOnMobileMenu(this)) {
                            mobileDrawerItemsArrayList.add(child);

                            Q2DrawerItem q2DrawerItem = new Q2DrawerItem(this);
                            q2DrawerItem.setChild(true);
                            q2DrawerItem.setTitle(child.getDisplayText(this));
                            q2DrawerItem.setBadge(Integer.toString(child.getUnreadCount()));
                            q2DrawerItem.setIconImg(child.getIcon());
                            q2DrawerItem.setRoute(child.getRoute());
                            q2DrawerItem.setVendorId(child.getVendorId());
                            q2DrawerItem.setContentDescForTitle(child.getContentDescId());
                            q2DrawerItem.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    binding.drawer.selectedItem = q2DrawerItem;

                                    // The Bugsnag breadcrumb records the title and route of the
                                    // tapped menu item, so later error reports show the
                                    // navigation.
                                    Bugsnag.leaveBreadcrumb("userSelectedMenuItem", new HashMap<String, Object>() {{
                                        put("Title", q2DrawerItem.getTitle().getText());
                                        put("Route", q2DrawerItem.getRoute());
                                    }}, BreadcrumbType.USER);

                                    // The drawer is themed again after selectedItem changes, so
                                    // the active colours move to the tapped row.
                                    themeDrawer(colors);
                                    binding.drawerLayout.closeDrawer(GravityCompat.START);
                                    ObserverBus.getInstance().postToDefault(new DrawerEvent(child));
                                }
                            });

                            group.addChildItem(q2DrawerItem);
                        }
                    }

                    binding.drawer.addDrawerItemGroup(group);
                } else {
                    mobileDrawerItemsArrayList.add(item);

                    Q2DrawerItem q2DrawerItem = new Q2DrawerItem(this);
                    q2DrawerItem.setTitle(item.getDisplayText(this));
                    q2DrawerItem.setBadge(String.valueOf(item.getUnreadCount()));
                    q2DrawerItem.setIconImg(item.getIcon());
                    q2DrawerItem.setChild(false);
                    q2DrawerItem.setRoute(item.getRoute());
                    q2DrawerItem.setVendorId(item.getVendorId());
                    // The "messages" row gets a description built with MessageFormat from the
                    // localized pattern, with the display text and unreadCount as arguments. It
                    // holds the count at build time, because onUpdateUnreadCountEvent updates only
                    // the badges.
                    if (q2DrawerItem.getRoute() != null && q2DrawerItem.getRoute().compareTo("messages") == 0) {
                        q2DrawerItem.setContentDescForTitle(MessageFormat.format(getResources()
                                        .getString(R.string._t_nav_menu_conversation_unread_message_count),
                                item.getDisplayText(this), unreadCount));

                    } else {
                        q2DrawerItem.setContentDescForTitle(item.getContentDescId());
                    }

                    q2DrawerItem.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Bugsnag.leaveBreadcrumb("userSelectedMenuItem", new HashMap<String, Object>() {{
                                put("Title", q2DrawerItem.getTitle().getText());
                                put("Route", q2DrawerItem.getRoute());
                            }}, BreadcrumbType.USER);

                            // Tapping a top-level row first collapses any expanded group and
                            // forgets it.
                            Q2DrawerItemGroup expandedItem = binding.drawer.expandedItem;
                            if (expandedItem != null) {
                                expandedItem.collapse();
                                binding.drawer.expandedItem = null;
                            }

                            binding.drawer.selectedItem = q2DrawerItem;

                            themeDrawer(colors);
                            binding.drawerLayout.closeDrawer(GravityCompat.START);
                            ObserverBus.getInstance().postToDefault(new DrawerEvent(item));
                        }
                    });

                    // Until a landing page enables the native menu, a top-level row whose
                    // displayed title is exactly "Home" is preselected.
                    if(drawerFirstInit && q2DrawerItem.getTitle().getText().equals("Home")) {
                        binding.drawer.selectedItem = q2DrawerItem;
                    }

                    binding.drawer.addDrawerItem(q2DrawerItem);
                }
            }
        }

        // Themed once after all rows exist, so every new row takes the current colours.
        themeDrawer(colors);
    }

    /**
     * Without theme colours, the colour resources apply. With them, each colour string goes
     * through Color.parseColor, which throws IllegalArgumentException on a value it cannot parse.
     */
    private void themeDrawer(AppColors colors) {
        if (colors == null) {
            binding.drawer.setBackgroundColor(getResources().getColor(R.color.menu));
            binding.drawer.setItemBackgroundColor(getResources().getColor(R.color.menu_cell_color));
            binding.drawer.setIconColor(getResources().getColor(R.color.menu_icon_color));
            binding.drawer.setBadgeColor(getResources().getColor(R.color.menu_cell_badge_color));
            binding.drawer.setBadgeTextColor(getResources().getColor(R.color.menu_cell_badge_text_color));
            binding.drawer.setTextColor(getResources().getColor(R.color.menu_cell_text_color));
            binding.drawer.setIndicatorColor(getResources().getColor(R.color.menu_item_indicator));
            binding.drawer.setChildrenBackgroundColor(getResources().getColor(R.color.menu_child_color));
            binding.drawer.setChildrenTextColor(getResources().getColor(R.color.menu_child_text_color));
            binding.drawer.setChildrenDividerColor(getResources().getColor(R.color.menu_child_text_color));
            binding.drawer.setActiveItemBackgroundColor(getResources().getColor(R.color.menu_cell_selected_color), getResources().getColor(R.color.menu_child_selected_color));
            binding.drawer.setActiveItemTextColor(getResources().getColor(R.color.menu_cell_selected_text_color), getResources().getColor(R.color.menu_child_selected_text_color));
            binding.drawer.setActiveItemIconColor(getResources().getColor(R.color.menu_cell_selected_text_color), getResources().getColor(R.color.menu_child_selected_text_color));
        } else {
            binding.drawer.setBackgroundColor(Color.parseColor(colors.menuBackground));
            binding.drawer.setItemBackgroundColor(Color.parseColor(colors.menuCellColor));
            binding.drawer.setIconColor(Color.parseColor(colors.menuIconColor));
            binding.drawer.setBadgeColor(Color.parseColor(colors.menuBadgeBackground));
            binding.drawer.setBadgeTextColor(Color.parseColor(colors.menuBadgeText));
            binding.drawer.setTextColor(Color.parseColor(colors.menuCellTextColor));
            binding.drawer.setIndicatorColor(Color.parseColor(colors.menuItemIndicator));
            binding.drawer.setChildrenBackgroundColor(Color.parseColor(colors.menuChildColor));
            binding.drawer.setChildrenTextColor(Color.parseColor(colors.menuChildTextColor));
            binding.drawer.setChildrenDividerColor(Color.parseColor(colors.menuChildDivider));
            binding.drawer.setActiveItemTextColor(Color.parseColor(colors.menuCellTextSelectedColor), Color.parseColor(colors.menuChildTextSelectedColor));
            binding.drawer.setActiveItemIconColor(Color.parseColor(colors.menuCellTextSelectedColor), Color.parseColor(colors.menuChildTextSelectedColor));
            binding.drawer.setActiveItemBackgroundColor(Color.parseColor(colors.menuCellSelectedColor), Color.parseColor(colors.menuChildSelectedColor));
        }
    }

    /**
     * Does nothing while colors is null. colors is private and set only by onThemeRefreshEvent, so
     * the first onCreate leaves the status bar untheming until that event arrives.
     */
    private void themeStatusBar(AppColors colors) {
        Window window = getWindow();
        if (window != null && colors != null) {
            // The contrast of white text on the header colour decides the icon colour. For
            // example, a black header gives 21, above 1.5, so the icons stay light. A white header
            // gives 1.0, so the light-status-bar flag turns them dark. Passing 0 also clears any
            // other system UI flags.
            double contrast = ColorUtils.calculateContrast(Color.WHITE, Color.parseColor(colors.headerBackgroundColor));

            window.setStatusBarColor(Color.parseColor(colors.headerBackgroundColor));
            if (contrast > 1.5) { // Dark background, so make status bar icons white.
                getWindow().getDecorView().setSystemUiVisibility(0);
            } else { // Light background, so make status bar icons black.
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
        }
    }

    /*****************************************************
     * Menu functions
     *****************************************************/
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // action_settings is consumed without doing anything, and every other item goes to the
        // base class.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Does nothing when there is no framework action bar.
     */
    private void restoreActionBar() {
        ActionBar actionBar = getActionBar();

        if (actionBar == null) {
            return;
        }

        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle(mTitle);
    }

    /**
     * The version check runs on every start, not only at creation.
     */
    @Override
    public void onStart() {
        super.onStart();
        runFunctionsOnAppUpdate();
    }

    /**
     * Compares the stored version with the fixed version string. On the first run it only stores
     * the current string. When stored A differs from current B, the ratings preferences are reset
     * and B is stored, so the reset happens once per version change.
     */
    private void runFunctionsOnAppUpdate() {
        Storage storage = new Storage(this);
        String savedAppVersion = storage.getStoredAppVersion();
        String appVersion = "5.9.09";

        Log.d("AppRatings", "version: " + appVersion);
        Log.d("AppRatings", "saved version: " + savedAppVersion);

        if (savedAppVersion != null) {
            if (!savedAppVersion.equals(appVersion)) {
                onAppVersionChange();

                storage.saveAppVersion(appVersion);
            }
        } else {
            storage.saveAppVersion(appVersion);
        }
    }

    protected int getLayout() {
        return R.layout.activity_main;
    }

    /**
     * Order matters here. The bus registration, the web fragment and mWebView, allSettings, the
     * fragments and the drawer must exist before the event handlers and the posted onNewIntent use
     * them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Initialize the error handler
        Errors.initialize(this);

        // The registration is guarded because onNewIntent also registers, and EventBus throws when
        // the same subscriber registers twice.
        if (!ObserverBus.getInstance().isRegisteredToDefault(this)) {
            ObserverBus.getInstance().registerToDefault(this);
        }

        Strings.getLanguageAndApply(this);

        //if settings command exists, turn on secure flag
        try {
            // A maskUI value of "true" in any case sets FLAG_SECURE, which blocks screenshots and
            // display on non-secure screens. null or any other value leaves the flag off. The flag
            // is set before the content view.
            if (Boolean.valueOf(Settings.getInstance().getSetting(getApplicationContext(), "maskUI"))) {
                this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
            }
        } catch (Exception e) {
            Log.d(TAG, "Exception getting maskUI from settings: " + e.getMessage());
            Bugsnag.leaveBreadcrumb("Exception getting maskUI from settings", new HashMap<String, Object>() {{
                put("message", e.getMessage());
            }}, BreadcrumbType.ERROR);
        }

        binding = ActivityMainBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        // Replays a DrawerEvent that was posted sticky before this activity existed. It runs after
        // the binding is set, because the handler posts to binding.drawer.
        if (ObserverBus.getInstance().getStickyEventFromDefault(DrawerEvent.class) != null) {
            onEvent(ObserverBus.getInstance().getStickyEventFromDefault(DrawerEvent.class));
        }

        // assign in the static var!!
        mInstance = this;

        try {
            // The web fragment is added hidden with no tag, and later transitions show it. The
            // user agent becomes packageName/containerVersion/defaultAgent. If anything here
            // fails, the error is only logged and mWebView may stay null.
            webFrag = WebFragment.newInstance();
            mWebView = webFrag.initialize(this);

            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.container, webFrag)
                    .hide(webFrag)
                    .commit();

            // set the user agent
            Constants.USER_AGENT = getApplicationContext().getPackageName()
                    + "/"
                    + Settings.getInstance().getContainerVersion(getApplicationContext())
                    + "/"
                    + mWebView.getSettings().getUserAgentString();

        } catch (Exception e) {
            Log.d(TAG, "Exception trying to hide webFrag: " + e.getMessage());
            Bugsnag.leaveBreadcrumb("Exception trying to hide webFrag", new HashMap<String, Object>() {{
                put("message", e.getMessage());
            }}, BreadcrumbType.ERROR);
        }

        mNavManager = new NavigationManager(this);

        // Builds the Dagger graph lazily and injects this activity's fields.
        this.component().inject(this);

        initAppRatings();

        // Settings are loaded before the fragments and the drawer so that navigation handlers
        // reading allSettings find it set.
        allSettings = Settings.getInstance().getAllSettings(this);

        loginBackgroundImageManager = LoginBackgroundImageManager.getInstance(this);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        mTitle = getTitle();
        // setupFragments calls mWebView, so the web fragment above must have initialized it first.
        setupFragments();

        //the drawer is setup to use a Q2Drawer in the activity_main
        setupDrawer();

        // Takes effect only once colors is set by a ThemeRefreshEvent; until then the system
        // default status bar stays.
        themeStatusBar(colors);
        connectivityMonitor = new ConnectivityMonitor(this);
        // The controller must exist before setupSDKCallbacks registers the listener that hands it
        // login responses.
        authenticationController = new AuthenticationController(new SecureStorage(this));
        setupSDKCallbacks();
    }

    /**
     * Built once per activity instance from the application's component plus activity and
     * fingerprint modules, then reused.
     */
    MainComponent component() {
        if (component == null) {
            component = DaggerMainComponent
                    .builder()
                    .applicationComponent(((CoreApplication) getApplication()).component())
                    .activityModule(new ActivityModule(this))
                    .fingerprintModule(new FingerprintModule(this))
                    .build();
        }
        return component;
    }

    @Override
    protected void onDestroy() {
        // Unregistering first stops bus events from reaching this destroyed activity. SDK failures
        // are reported to Bugsnag, not rethrown, so the web view is still destroyed.
        ObserverBus.getInstance().unregisterFromDefault(this);

        try {
            SdkModuleStore.INSTANCE.mainActivityOnDestroy();
        } catch (Exception ex) {
            Bugsnag.notify(ex);
        }

        if (mWebView != null) {
            mWebView.destroy();
        }
        super.onDestroy();
    }

        /*****************************************************
         * Fragment functions
         *****************************************************/

    protected synchronized void setupFragments() {
        // Adds the authentication fragment under "initial" only when the fragment manager does not
        // already hold one, for example after recreation.
        if (!isFinishing()) {
            FragmentManager fm = getSupportFragmentManager();

            Fragment initial = fm.findFragmentByTag("initial");
            if (initial == null) {
                initial = getAuthenticationFragment();
                if (initial != null) {

                    mWebView.setFocusable(false);

                    FragmentTransaction ft = fm.beginTransaction();
                    ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                    ft.add(R.id.container, initial, "initial");

                    ft.commit();
                }
            }

                // The launching intent is replayed through onNewIntent on a later turn of the main
                // message loop, after onCreate returns. That way shortcuts and deep links that
                // started the app are handled with everything set up.
                Intent intent = getIntent();
            if (intent != null) {
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        onNewIntent(intent);
                    }
                });
            }

        }
    }

    private Fragment getAuthenticationFragment() {
        if (MobModuleStore.getInstance().isModuleEnabled("inboundSSO")) {
            Objects.requireNonNull(MobModuleStore.getInstance().getModuleByType(InboundSsoModule.class, ModuleTypes.AUTH_INBOUND_SSO));
            // fails with a NullPointerException
            throw null;
        } else {
            // Without the inboundSSO module, the native login fragment is used.
            return LoginFragment.newInstance();
        }
    }

    /**
     * Hides the spinner through the bus and then shows the web fragment, both on the UI thread.
     */
    private void dismissNativeLogin() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ShowLoadingEvent e = new ShowLoadingEvent(false);
                ObserverBus.getInstance().postToDefault(e);
                transitionToWeb();
            }
        });
    }

    /**
     * Registers with the bus if needed, because this can run before onCreate's registration or
     * after onDestroy's unregistration.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        if (!ObserverBus.getInstance().isRegisteredToDefault(this)) {
            ObserverBus.getInstance().registerToDefault(this);
        }

        if (MobModuleStore.getInstance().isModuleEnabled("inboundSSO")) {
            Objects.requireNonNull(MobModuleStore.getInstance().getModuleByType(InboundSsoModule.class, ModuleTypes.AUTH_INBOUND_SSO));
            getSupportFragmentManager().findFragmentById(R.id.container);
            // fails with a NullPointerException
            throw null;
        }

        // An SDK lifecycle module can claim the intent, and then nothing else here runs.
        boolean behaviorOverridden = SdkModuleStore.INSTANCE.lifeCycleModuleWillHandleNewIntent(intent);
        if(behaviorOverridden){
            return;
        }

        String action = intent.getAction();

        // Shortcut extras take priority over VIEW links. "callus" dials using the first footer
        // item with action "phone". "locations" loads the first footer sub page whose path
        // contains "branch". When nothing matches, the shortcut is dropped.
        String shortCut = intent.getStringExtra("shortcut_action");
        if (shortCut != null) {
            DynamicItem[] footer = Settings.getInstance().getDynamicItems(this, "footer");
            if (shortCut.equals("callus")) {
                for (DynamicItem item : footer) {
                    if (item.getAction().toLowerCase().equalsIgnoreCase("phone")) {
                        Intent phoneIntent = ShortCuts.getIntentToCallFI(item.getPath());
                        startActivity(phoneIntent);

                        return;
                    }
                }
            } else if (shortCut.equals("locations")) {
                for (DynamicItem item : footer) {
                    if (item.getAction().toLowerCase().equalsIgnoreCase("subpage")
                            && item.getPath().toLowerCase().contains("branch")) {
                        // The keyboard is hidden before the spinner and the navigation are posted.
                        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(findViewById(android.R.id.content).getWindowToken(), 0);

                        ShowLoadingEvent e = new ShowLoadingEvent(true);
                        ObserverBus.getInstance().postToDefault(e);
                        WebNavigationEvent navEvent = new WebNavigationEvent(item.getPath(), WebNavigationEvent.WebNavigationAction.NON_AUTH_URL_LOAD);
                        ObserverBus.getInstance().postToDefault(navEvent);

                        return;
                    }
                }
            }

            return;
        } else if (action != null && action.equals(Intent.ACTION_VIEW)) {
            Uri data = intent.getData();

            if (data == null) return;

            // Any exception here, such as a null host or path, is logged and reported, and the
            // intent is dropped.
            try {
                String deepLinkTarget = null;

                if (data.getHost().equalsIgnoreCase(getApplicationContext().getPackageName())) {
                    deepLinkTarget = data.getQueryParameter("targetPageName");

                    if (deepLinkTarget == null) {
                        deepLinkTarget = data.getQueryParameter("targetPage");
                    }
                } else if (data.getPath().contains("uux.aspx") && data.toString().contains("#")) {
                    deepLinkTarget = data.toString().substring(data.toString().indexOf("#"));
                }

                // Targets containing "#/login" are dropped. If the web app has reached landing,
                // the link is applied now. Otherwise it is stored, and a visible login screen
                // shows a sign-in prompt; the landing-page branch of the navigation handler
                // applies it later.
                if (deepLinkTarget != null && !deepLinkTarget.isEmpty() && !deepLinkTarget.contains("#/login")) {
                    AppLinking.getInstance().setAppLink(deepLinkTarget);

                    if (LoginStateController.getInstance().uuxHasReachedLanding()) {
                        handleAppLink();
                    } else {
                        if (getSupportFragmentManager().findFragmentByTag("initial") != null) {
                            Fragment fragment = getSupportFragmentManager().findFragmentByTag("initial");

                            if (fragment != null && fragment.isVisible() && fragment.getView() != null) {
                                TextView error = fragment.getView().findViewById(R.id.login_main_error_login);
                                error.setVisibility(View.VISIBLE);
                                error.setText(R.string._t_mob_login_deep_link_please_sign_in);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                Log.d(TAG, "Exception attempting to deep link: " + e.getMessage());
                Bugsnag.notify(e);
            }
        }
    }

    /**
     * On each resume, the web session is kept alive, the no-network dialog is updated and the web
     * reload counters are reset.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (mWebView != null) {
            mWebView.callKeepAlive();
        }

        // check for an active network connection
        connectivityMonitor.displayOrHideNoNetworkDialog();

        WebConnectionReloadCounter.getInstance().resetCounts();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, and that case is logged and ignored.
        try {
            unregisterReceiver(new Q2DownloadManager(this).getOnDownloadReceived());
        } catch (Exception e) {
            Log.d(TAG, "Exception unregistering onPdfDownloadReciever: " + e.getMessage());
        }
    }

    /**
     * One dialog is built lazily and reused, and it is not shown twice. The OK button only
     * dismisses it, and it cannot be cancelled by touching outside.
     */
    private void showNetworkError() {
        if (mNetworkErrorDialog == null) {
            mNetworkErrorDialog = new AlertDialog.Builder(this)
                    .setMessage(getResources().getString(R.string._t_mob_error_no_network_message))
                    .setTitle(getResources().getString(R.string._t_mob_error_no_network_title))
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .setCancelable(false)
                    .create();
        }

        if (mNetworkErrorDialog.isShowing()) {
            return;
        }

        mNetworkErrorDialog.show();
    }

    /**
     * Theme colours are read again only when the event marks a theme change. The drawer and the
     * status bar are then themed again on the UI thread.
     */
    @Subscribe
    public void onThemeRefreshEvent(ThemeRefreshEvent event) {
        runOnUiThread(() -> {
            if (event != null && event.isThemeChange) {
                colors = Theme.getThemeColors(MainActivity.this);
                themeDrawer(colors);
                themeStatusBar(colors);
            }
        });

        Objects.requireNonNull(MobModuleStore.getInstance().getModuleByType(InboundSsoModule.class, ModuleTypes.AUTH_INBOUND_SSO));
        Fragment activeFragment = getSupportFragmentManager().findFragmentById(R.id.container);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    /*****************************************************
     * Utility functions
     *****************************************************/
    private boolean openAppLinkModule(String route) {
        // Derives the module name in three steps: take what follows the first '#', then what
        // follows the first '/', then what comes before a '?' that is not at position 0. For
        // example, "#/billpay?x=1" becomes "/billpay?x=1", then "billpay?x=1", then "billpay".
        String moduleName = route;
        if (moduleName.indexOf('#') >= 0) {
            moduleName = moduleName.substring(moduleName.indexOf('#') + 1);
        }

        if (moduleName.indexOf('/') >= 0) {
            moduleName = moduleName.substring(moduleName.indexOf('/') + 1);
        }

        if (moduleName.indexOf('?') > 0) {
            moduleName = moduleName.substring(0, moduleName.indexOf('?'));
        }

        // Starts the module with {appLink: route} and request code 5, so its result reaches
        // uiModuleCallback. It returns false when no module class is found or the JSON fails, and
        // the caller then loads the route in the web view.
        try {
            JSONObject obj = new JSONObject();
            obj.put("appLink", route);
            SdkModuleStore.INSTANCE.getUIModule(moduleName).start(this, obj, 5);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        } catch (JSONException e) {
            return false;
        }
    }

    /**
     * Applies a stored app link, or closes an open overlay subview when there is none.
     */
    private void handleAppLink() {

        if (AppLinking.getInstance().hasAppLink()) {
            String deepLinkTarget = AppLinking.getInstance().getAppLink();
            // The stored link is replaced before it is opened, so a later landing page does not
            // open it again.
            AppLinking.getInstance().setAppLink("");

            //check if link is a UI module. If not, load it normally as a web route.
            if (!openAppLinkModule(deepLinkTarget)) {
                mWebView.loadDeepLink(deepLinkTarget);
            }
        } else {
            if (getSupportFragmentManager().findFragmentByTag("overlay") != null) {
                ObserverBus.getInstance().postToDefault(new CloseSubViewEvent(Boolean.FALSE));
            }
        }
    }

    /*****************************************************
     * Biometrics functions
     *****************************************************/

    public void showFingerAuthenticationForWebEnrollment() {
        // Can be called from any thread: off the main thread it posts itself to the UI thread and
        // returns. After a BIOMETRIC_STRONG check, success shows the prompt in web-enrollment
        // mode. No enrolled biometrics opens the configuration subview. The three unsupported
        // statuses are logged, and any other status, such as hardware unavailable, is ignored.
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showFingerAuthenticationForWebEnrollment();
                }
            });
            return;
        }



        int status = BiometricManager.from(this).canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_STRONG);

        switch (status) {
            case BiometricManager.BIOMETRIC_SUCCESS:
                q2BioMetricAuthentication = new Q2BioMetricAuthentication(this, true,
                        new BiometricsAuthenticationSuccessEvent(Boolean.TRUE, null, 0, 0, null, null));
                q2BioMetricAuthentication.showBiometricPrompt(webFrag, new Q2BioMetricAuthentication.OnBiometricsPromptErrorCallback() {
                    @Override
                    public void onError(int code, Exception e) {
                        // No biometric data or a lockout opens the enroll screen; other codes are
                        // ignored.
                        if (code == Q2BioMetricAuthentication.ERROR_LOCKED_OUT
                                || code == Q2BioMetricAuthentication.ERROR_NO_BIOMETRICS) {
                            ObserverBus.getInstance().postToDefault(
                                    new ShowSubViewEvent(BiometricsEnrollFragment.class,
                                            null, Boolean.TRUE, 2));
                        }
                    }
                });
                return;
            case BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED:
                ObserverBus.getInstance().postToDefault(new ShowSubViewEvent(BiometricsConfigurationFragment.class, null, Boolean.TRUE, 2));
                return;
            case BiometricManager.BIOMETRIC_ERROR_UNSUPPORTED:
            case BiometricManager.BIOMETRIC_STATUS_UNKNOWN:
            case BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE:
                break;
            default:
                // Do Nothing
                return;
        }

        String log = "Attempt to show biometrics auth for web enrollment on unsupported device. Code: " + status;
        Timber.e(log);
        Bugsnag.leaveBreadcrumb(log);
    }

    /**
     * Does nothing while the device is offline. The outcome of the BIOMETRIC_STRONG check is
     * routed three ways: to the prompt, to the configuration subview when nothing is enrolled, or
     * to callback messages. The callback may be null, and then those errors are dropped.
     */
    public void showFingerAuthenticationIfAuthorized(boolean showEnrollmentIfNoFprnts, @Nullable OnShowBiometricsAuthorizedCallback callback) {

        if (!Utils.isOnline(this))
            return;

        int status = BiometricManager.from(this).canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_STRONG);
        switch (status) {
            case BiometricManager.BIOMETRIC_SUCCESS:
                q2BioMetricAuthentication = new Q2BioMetricAuthentication(this, false, null);
                q2BioMetricAuthentication.showBiometricPrompt(webFrag, (code, e) -> {
                    Timber.e("Bio prompt error callback error code %s", code);
                    // A lockout always opens enrollment. No biometric data opens it only when
                    // showEnrollmentIfNoFprnts is false. An unexpected error or an unsupported
                    // device is reported through the callback.
                    if (code == Q2BioMetricAuthentication.ERROR_LOCKED_OUT
                            || (code == Q2BioMetricAuthentication.ERROR_NO_BIOMETRICS && !showEnrollmentIfNoFprnts)) {
                        ObserverBus.getInstance().postToDefault(
                                new ShowSubViewEvent(BiometricsEnrollFragment.class, null, Boolean.TRUE, 2));
                    } else if (code == Q2BioMetricAuthentication.ERROR_UNEXPECTED) {
                        if (callback != null) {
                            callback.onBiometricsAuthError(getString(R.string._t_mob_android_login_biometrics_prompt_unexpected_error));
                        }
                    } else if (code == Q2BioMetricAuthentication.ERROR_NOT_SUPPORTED) {
                        if (callback != null) {
                            callback.onBiometricsAuthError(getString(R.string._t_mob_android_login_biometrics_device_not_supported));
                        }
                    }
                });
                return;
            // Unavailable hardware and a required security update are reported through the
            // callback with their own localized messages. Neither is logged.
            case BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE:
                if (callback != null) {
                    callback.onBiometricsAuthError(getString(R.string._t_mob_android_login_biometrics_error_hardware_unavailable));
                }
                return;
            case BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED:
                ObserverBus.getInstance().postToDefault(new ShowSubViewEvent(BiometricsConfigurationFragment.class, null, Boolean.TRUE, 2));
                return;
            case BiometricManager.BIOMETRIC_ERROR_SECURITY_UPDATE_REQUIRED:
                if (callback != null) {
                    callback.onBiometricsAuthError(getString(R.string._t_mob_android_login_biometrics_error_security_update_required));
                }
                return;
            // These three statuses fall through to the code after the switch, which reports the
            // device as unsupported and logs it. Any status not listed is ignored.
            case BiometricManager.BIOMETRIC_ERROR_UNSUPPORTED:
            case BiometricManager.BIOMETRIC_STATUS_UNKNOWN:
            case BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE:
                break;
            default:
                // Do Nothing
                return;
        }

        // Remaining codes mean an unsupported device.
        if (callback != null) {
            callback.onBiometricsAuthError(getString(R.string._t_mob_android_login_biometrics_device_not_supported));
        }
        String log = "Attempt to authenticate with Biometrics with unsupported device. Code: " + status;
        Timber.e(log);
        Bugsnag.leaveBreadcrumb(log);

    }

    /**
     * Despite its parameter name, onBiometricsAuthError receives a localized message read from
     * string resources, not an error code.
     */
    interface OnShowBiometricsAuthorizedCallback {
        void onBiometricsAuthError(String code);
    }

    /**
     * Lets the web chrome code install the pending callback that onActivityResult answers for file
     * uploads.
     */
    public ValueCallback<Uri[]> getUploadFilePathCallback() {
        return uploadFilePathCallback;
    }

    public void setUploadFilePathCallback(ValueCallback<Uri[]> callback) {
        this.uploadFilePathCallback = callback;
    }

    public WebFragment getWebFrag() {
        return webFrag;
    }

    /**
     * Must be registered before the UI module starts, because the result is delivered once and the
     * callback is then cleared.
     */
    public void registerUiModuleCallback(ModulesExtension.UIModuleCallback callback) {
        uiModuleCallback = callback;
    }

    /**
     * Sets the window flag only on a change from the recorded state, so repeated events do not set
     * it again.
     */
    public void setTranslucentStatusBar() {
        if (getWindow() != null) {
            if (!isStatusBarTranslucent) {
                this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                isStatusBarTranslucent = true;
            }
        }
    }

    public void clearTranslucentStatusBar() {
        if (getWindow() != null) {
            if (isStatusBarTranslucent) {
                this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                isStatusBarTranslucent = false;
            }
        }
    }

    /**
     * Uses the top of the window's visible display frame as the status-bar height, for the drawer
     * menu margin.
     */
    private int getStatusBarHeight() {
        Rect rectangle = new Rect();
        Window window = getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
        return rectangle.top;
    }

    /**
     * Hiding and showing in one transaction leaves the web fragment visible while cycling its
     * hidden state.
     */
    private void hideAndShowWebFragment() {
        if (webFrag != null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.hide(webFrag).show(webFrag).commit();
        }
    }

    private void onAppVersionChange() {
        new RatingsPreferences(this).resetSettingsDueToAppUpdate();
    }

    /**
     * Read, increment and write back. For example, a stored 2 becomes 3.
     */
    private void incrementSuccessfulLoginsSinceLastRatingsPrompt() {
        RatingsPreferences preferences = new RatingsPreferences(this);
        int numberOfLoginsSinceLastRatingsPrompt = preferences.getNumberSuccessfulLoginsSinceLastRatingsPrompt();

        numberOfLoginsSinceLastRatingsPrompt++;

        preferences.saveNumberSuccessfulLoginSinceLastRatingsPrompt(numberOfLoginsSinceLastRatingsPrompt);
    }

    /**
     * Built in onCreate, before any landing page can call showAppRatings or logout can call
     * hideAppRatings.
     */
    private void initAppRatings() {
        RatingsPreferences preferences = new RatingsPreferences(this);
        RatingsDisplayRules rules = new RatingsDisplayRules(preferences);

        mAppRatings = new AppRatings(this, preferences, rules);
    }

    /**
     * The drawer starts locked closed, and the landing-page or browser-bar handlers unlock it.
     */
    private void setupDrawer() {
        Log.d(TAG, "Drawer Set Up");
        lockDrawer(true);
        binding.drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {

            @Override
            public void onDrawerSlide(@NonNull View drawerView, float slideOffset) {

            }

            @Override
            public void onDrawerOpened(@NonNull View drawerView) {
                // The ad is shown only while the drawer is open and hidden again when it closes.
                if (q2AdView != null) {
                    q2AdView.showAd();
                }
            }

            @Override
            public void onDrawerClosed(@NonNull View drawerView) {
                if (q2AdView != null) {
                    q2AdView.hideAd();
                }
            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });
    }

    /**
     * Ads may arrive off the main thread. An empty list adds nothing, and each non-empty list
     * builds a new Q2AdView that replaces the drawer's current one.
     */
    @Override
    public void onQ2AdReceived(ArrayList<Q2AdModel> q2AdModelArrayList) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (q2AdModelArrayList.size() > 0) {
                    setupQ2AdViewInDrawer(q2AdModelArrayList);
                }
            }
        });
    }

    private void setupQ2AdViewInDrawer(ArrayList<Q2AdModel> q2AdModelArrayList) {
        q2AdView = new Q2AdView(this, null);
        q2AdView.setBackgroundColor(getResources().getColor(R.color.menu_child_color));
        q2AdView.setQ2AdData(q2AdModelArrayList);

        binding.drawer.setAdView(q2AdView);

        // A non-empty target URL opens through window.open in the web view, and click() runs
        // whether or not there is a URL.
        q2AdView.setOnClickListener(v -> {
            if (q2AdView.getTargetUrl() != null && !q2AdView.getTargetUrl().isEmpty()) {
                // quote the URL so it cannot break out of the script string
                mWebView.evaluateJavascript("window.open(" + JSONObject.quote(q2AdView.getTargetUrl()) + ", '__blank');", null);
            }
            q2AdView.click();
        });

    }

    /**
     * The listener is tied to this activity's lifecycle. A fragment that posts a result under the
     * request key delivers its LoginResponse to the authentication controller. Failures are only
     * logged.
     */
    private void setupSDKCallbacks() {
        getSupportFragmentManager().setFragmentResultListener(
            LoginResponseKeys.Companion.getRequestKey(),
            this,
            (requestKey, result) -> {
                try {
                    LoginResponse loginResponse = result.getParcelable(LoginResponseKeys.Companion.getResultKey());
                    authenticationController.onAuthenticationCompleted(loginResponse);
                } catch (Exception e) {
                    Timber.e(e, "Error processing Login Response. Please verify a valid instance of LoginResponse is provided to the fragment result to the key %s", LoginResponseKeys.Companion.getResultKey());
                }
            }
        );
    }

    /**
     * When isStatusBarTextWhite is true, the flags are cleared so the icons stay light. Otherwise
     * the light-status-bar flag makes them dark. Clearing also drops any other system UI flags.
     */
    private void toggleStatusBarTextFont() {
        if (getWindow() != null) {
            if (isStatusBarTextWhite) {
                getWindow().getDecorView().setSystemUiVisibility(0);
            } else {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
        }
    }

    /**
     * Throws a NullPointerException when there is no framework action bar, unlike
     * restoreActionBar, which checks for one.
     */
    private void showGlobalContextActionBar() {
        ActionBar actionBar = getActionBar();

        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle(R.string.applicationName);
    }

    /**
     * Asks the web app for its branding config. The two flags change only when the result parses
     * and holds both keys; a missing second key leaves the first flag already set.
     */
    private void getDashboardBrandingConfigs() {
        RunJavascriptEvent event = new RunJavascriptEvent("(function(){ return Q2_CONFIG[\"mobile_dashboard_branding_config\"] })()",
                        (s) -> {
                            // All double quotes are stripped, which org.json's lenient parser
                            // accepts for unquoted keys. For example,
                            // {"enable_mobile_dashboard_branding":true} becomes
                            // {enable_mobile_dashboard_branding:true}. A "null" result leaves both
                            // flags unchanged.
                            s = s.replace("\"", "");
                            if (s != null && !s.equals("null")) {
                                try {
                                    JSONObject obj = new JSONObject(s);
                                    isDashboardBrandingEnabled = obj.getBoolean("enable_mobile_dashboard_branding");
                                    isStatusBarTextWhite = obj.getBoolean("set_landing_page_status_bar_white");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
        );
        ObserverBus.getInstance().postToDefault(event);
    }
}
