/*
 * Boots the app under Robolectric and checks the first screen a user sees. The application is
 * CoreApplication and also its own singleton, and a device id for the web service already exists.
 * MainActivity then starts with the sign-in fragment showing in the container. The web fragment is
 * already added, hidden and loading its URL, and the drawer stays locked shut until sign-in.
 */
package com.q2.app.core.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.q2.app.core.CoreApplication;
import com.q2.app.core.R;
import com.q2.app.core.online.WebFragment;
import com.q2.app.ws.ServiceBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void appStartsOnTheSignInScreen() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof CoreApplication);
        assertSame(RuntimeEnvironment.getApplication(), CoreApplication.getInstance());
        // The device id (random here: the emulated system has no ANDROID_ID) goes to the web service.
        assertFalse(ServiceBuilder.getAndroidId().isEmpty());

        // setup() runs create, start, resume and the first layout; idling the main looper
        // afterwards runs the fragment transactions and posts queued during startup, which the
        // checks below depend on.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        MainActivity activity = controller.get();
        FragmentManager fm = activity.getSupportFragmentManager();

        Fragment initial = fm.findFragmentByTag("initial");
        assertTrue(initial instanceof LoginFragment);
        assertEquals(R.id.container, initial.getId());
        assertTrue(initial.isVisible());

        // webFrag is static on MainActivity, so the test reads it there rather than through the
        // fragment manager; it is added but hidden behind the sign-in screen.
        assertTrue(MainActivity.webFrag.isAdded());
        assertTrue(MainActivity.webFrag.isHidden());
        // The hidden web view has already loaded a URL carrying target=android, the parameter
        // URLManipulator adds for this platform.
        assertTrue(shadowOf(WebFragment.mWebView).getLastLoadedUrl().contains("target=android"));
        assertTrue(fm.getFragments().containsAll(Arrays.asList(initial, MainActivity.webFrag)));

        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, activity.binding.drawerLayout.getDrawerLockMode(android.view.Gravity.START));
        assertFalse(activity.binding.drawerLayout.isDrawerOpen(android.view.Gravity.START));
        controller.pause().stop().destroy();
    }
}
