/*
 * Listens on the shared bus for the activity's lifetime and turns drawer selections and sub-view
 * requests into work. A selected drawer item's route loads in the shared WebFragment web view.
 * Sub-views are added to and removed from R.id.container under the tag "overlay". Registration
 * starts in the constructor and ends when the lifecycle reports ON_DESTROY, so the bus stops
 * holding the manager and its activity. All handlers run on the main thread, where fragment
 * transactions and WebView calls belong.
 */
package com.q2.app.core.managers;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;

import com.q2.app.core.R;
import com.q2.app.core.events.ObserverBus;
import com.q2.app.core.events.core.DrawerEvent;
import com.q2.app.core.events.nav.CloseSubViewEvent;
import com.q2.app.core.events.nav.ShowSubViewEvent;
import com.q2.app.core.models.DrawerItem;
import com.q2.app.core.online.WebFragment;
import com.q2.app.core.ui.MainActivity;
import com.q2.app.core.utils.FragAnimations;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Carries out navigation requests for the activity while it lives: a selected drawer item loads
 * its route in the web app, and native sub-views open and close as the activity's "overlay" fragment.
 */
public class NavigationManager {
    private final MainActivity activity;

    public NavigationManager(MainActivity activity) {
        this.activity = activity;
        ObserverBus.getInstance().registerToDefault(this);
        activity.getLifecycle().addObserver((LifecycleEventObserver) (source, event) -> {
            if (event == Lifecycle.Event.ON_DESTROY) {
                ObserverBus.getInstance().unregisterFromDefault(this);
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDrawerEvent(DrawerEvent event) {
        DrawerItem item = event.getDrawerItem();
        // OPEN and ADD events are ignored, as are a missing item and an item without a route; only
        // a SELECT with a route reaches the web view.
        if (event.getAction() == DrawerEvent.Action.SELECT && item != null && item.getRoute() != null) {
            WebFragment.mWebView.LoadSubPage(item.getRoute());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShowSubViewEvent(ShowSubViewEvent event) {
        // A fresh fragment is built for every event, by class name through the activity's
        // FragmentFactory; the arguments Bundle may be null.
        Fragment fragment = activity.getSupportFragmentManager().getFragmentFactory()
                .instantiate(activity.getClassLoader(), event.getFragmentClass().getName());
        fragment.setArguments(event.getArguments());
        // The transaction already removes the current overlay, so opening a second sub-view
        // replaces the first instead of stacking on it.
        overlayTransaction(event.getAnimate(), event.getAnimationType())
                .add(R.id.container, fragment, "overlay").commit();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCloseSubViewEvent(CloseSubViewEvent event) {
        // With no overlay present the transaction holds no operations, so a second close does
        // nothing.
        overlayTransaction(event.getAnimate(), event.getAnimationType()).commit();
    }

    /** A transaction that removes the open sub-view, animated as asked. */
    private FragmentTransaction overlayTransaction(Boolean animate, int animationType) {
        FragmentManager fm = activity.getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // Boolean.TRUE.equals treats null like false, so a null animate is never unboxed.
        if (Boolean.TRUE.equals(animate)) {
            FragAnimations.setTransactionAnimation(ft, animationType);
        }
        Fragment overlay = fm.findFragmentByTag("overlay");
        if (overlay != null) {
            ft.remove(overlay);
        }
        return ft;
    }
}
