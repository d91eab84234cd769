/*
 * Carries the four strings from the WebView's download listener unchanged. The URL is fetched, the
 * user agent is sent with it, and the content disposition and MIME type are used to guess a file
 * name when none is supplied.
 */
package com.q2.app.core.events.network;

/** The web content asked to download a file (the WebView's download request). */
public class DownloadEvent {
    private final String url;
    private final String userAgent;
    private final String contentDisposition;
    private final String mimeType;

    public DownloadEvent(String url, String userAgent, String contentDisposition, String mimeType) {
        this.url = url;
        this.userAgent = userAgent;
        this.contentDisposition = contentDisposition;
        this.mimeType = mimeType;
    }

    public String getUrl() {
        return url;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public String getContentDisposition() {
        return contentDisposition;
    }

    public String getMimeType() {
        return mimeType;
    }
}
