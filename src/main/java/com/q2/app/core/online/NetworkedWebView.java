/*
 * A WebView that starts the web app as soon as it is constructed and reports how far it got. The
 * constructor enables JavaScript and DOM storage and routes the file chooser through the host
 * MainActivity. It also turns download requests into DownloadEvents on the bus. UuxClient tracks
 * main-page failures, and routes are opened by rewriting the URL fragment of the base URL.
 */
package com.q2.app.core.online;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.core.content.FileProvider;

import com.q2.app.core.events.ObserverBus;
import com.q2.app.core.events.core.FirstPageLoadedEvent;
import com.q2.app.core.events.network.DownloadEvent;
import com.q2.app.core.online.utils.URLManipulator;
import com.q2.app.core.ui.MainActivity;
import com.q2.app.core.utils.Settings;

import org.json.JSONObject;

import java.io.File;

/**
 * The WebView that runs the web app (UUX). It loads the settings' base URL with the mobile
 * parameters; its page-finished callbacks tell LoginStateController whether the web app loaded,
 * and a failed load is retried as WebConnectionReloadCounter allows.
 */
public class NetworkedWebView extends WebView {
    /** The web app's URL with the mobile parameters, without a route. */
    public String baseUrl;
    private boolean loadFailed = false;
    private boolean firstPageLoaded = false;

    public NetworkedWebView(Context context) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        setWebViewClient(new UuxClient());
        setWebChromeClient(new WebChromeClient() {
            /**
             * The host activity keeps the callback and answers it with the chooser's result (request 6).
             * The chooser also offers the camera, which writes its photo to the activity's currentPhotoPath.
             */
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams params) {
                // The cast requires the view to be created with a MainActivity as its context; any
                // other context throws ClassCastException here.
                MainActivity activity = (MainActivity) getContext();
                activity.setUploadFilePathCallback(filePathCallback);
                // A timestamped name under filesDir/uploads gives each capture its own file;
                // mkdirs creates the folder on first use.
                File photo = new File(new File(activity.getFilesDir(), "uploads"), "photo_" + System.currentTimeMillis() + ".jpg");
                photo.getParentFile().mkdirs();
                activity.currentPhotoPath = photo.getAbsolutePath();
                // The camera writes to this FileProvider URI, so the authority must match a
                // provider declared for the app; the write grant lets the camera app use it.
                Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                        .putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(activity, "com.q2.app.core.fileprovider", photo))
                        .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                // The page's own picker intent is the chooser's main choice, and the camera is
                // added as an extra option.
                activity.startActivityForResult(Intent.createChooser(params.createIntent(), null)
                        .putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{capture}), 6);
                // Returning true commits to answering filePathCallback later; the WebView waits
                // for that answer instead of cancelling the request.
                return true;
            }
        });
        // The download is not started here; it only goes out on the bus as a DownloadEvent.
        setDownloadListener((url, userAgent, contentDisposition, mimeType, contentLength) ->
                ObserverBus.getInstance().postToDefault(new DownloadEvent(url, userAgent, contentDisposition, mimeType)));

        JSONObject settings = Settings.getInstance().getAllSettings(context);
        // Computed once; LoadSubPage builds every route from it.
        baseUrl = new URLManipulator(settings).addMobileParameters(settings.optString("baseUrl"));
        loadUrl(baseUrl);
    }

    /** Loads a web app route, e.g. "accounts" or "#/accounts". */
    public void LoadSubPage(String path) {
        // The regex drops one optional leading # and any following slashes, so "accounts",
        // "/accounts" and "#/accounts" all load baseUrl + "#/accounts".
        loadUrl(baseUrl + "#/" + path.replaceFirst("^#?/*", ""));
    }

    /** Opens the route of an app link. */
    public void loadDeepLink(String deepLinkTarget) {
        LoadSubPage(deepLinkTarget);
    }

    /** Back in the foreground: a web app that failed to load is loaded again. */
    public void callKeepAlive() {
        // Only a failed main-frame load is retried; a web app that loaded is left alone.
        if (loadFailed) {
            reload();
        }
    }

    private class UuxClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Each new page load starts with a cleared failure flag.
            loadFailed = false;
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // Errors in images, scripts or other subresources are ignored; only an error in the
            // page itself counts as a failed load.
            if (request.isForMainFrame()) {
                loadFailed = true;
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            LoginStateController state = LoginStateController.getInstance();
            // A failed page is marked not loaded and reloaded only while tryReload returns true,
            // so retries end once the counter refuses.
            if (loadFailed) {
                state.setUUXLoaded(false);
                if (WebConnectionReloadCounter.getInstance().tryReload()) {
                    reload();
                }
                return;
            }

            // The web app opens on its login page.
            state.setUUXLoaded(true);
            state.setUUXLoginPageLoaded(true);
            // firstPageLoaded is never reset, so FirstPageLoadedEvent is posted once per view,
            // even across later reloads.
            if (!firstPageLoaded) {
                firstPageLoaded = true;
                ObserverBus.getInstance().postToDefault(new FirstPageLoadedEvent());
            }
        }
    }
}
