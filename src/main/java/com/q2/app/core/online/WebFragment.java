/*
 * Hosts one WebView that is kept in a static field, so the view outlives any single fragment
 * instance. initialize must run before the fragment is shown, because onCreateView returns that
 * field as it stands. While the fragment is registered on the default bus, each posted script runs
 * in the view, and the script's callback receives the answer.
 */
package com.q2.app.core.online;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.q2.app.core.events.ObserverBus;
import com.q2.app.core.events.core.RunJavascriptEvent;
import com.q2.app.core.ui.MainActivity;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/** Shows the web app's WebView and runs the scripts posted for it. */
public class WebFragment extends Fragment {
    /** The WebView of the latest initialized fragment. */
    public static NetworkedWebView mWebView;

    public static WebFragment newInstance() {
        return new WebFragment();
    }

    /** Creates the WebView, which starts loading the web app, and returns it. */
    public NetworkedWebView initialize(MainActivity activity) {
        mWebView = new NetworkedWebView(activity);
        // The check keeps a second initialize on the same fragment from registering it twice.
        if (!ObserverBus.getInstance().isRegisteredToDefault(this)) {
            ObserverBus.getInstance().registerToDefault(this);
        }
        return mWebView;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view can have only one parent, so the WebView is taken out of the container it was
        // last shown in before it is returned again.
        if (mWebView.getParent() != null) {
            ((ViewGroup) mWebView.getParent()).removeView(mWebView);
        }
        return mWebView;
    }

    /**
     * Delivered on the main thread because WebView calls must run there.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRunJavascriptEvent(RunJavascriptEvent event) {
        mWebView.evaluateJavascript(event.getJavascript(), event.getCallback());
    }

    @Override
    public void onDestroy() {
        ObserverBus.getInstance().unregisterFromDefault(this);
        super.onDestroy();
    }
}
