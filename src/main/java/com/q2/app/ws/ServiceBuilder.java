/*
 * Holds process-wide networking state and builds Retrofit clients for the app's web service.
 * initMainService sets the base endpoint and an APIGuard instance and drops any cached main
 * client. getMainService then lazily builds one OkHttp and Retrofit pair: its first interceptor
 * lets APIGuard add and read headers on logon calls, and its second stamps every request with
 * fixed headers, the device id, both tokens and a Cookie header built from the cookie map.
 * setCookie, setToken, setQ2Token and setAndroidId update static fields that this interceptor
 * reads on every request, so changes apply without rebuilding the client. getGenericService builds
 * a separate client that sends only the fixed headers, and resetStaticFields empties the session
 * state.
 */
package com.q2.app.ws;

import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.apiguard3.APIGuard;
import com.bugsnag.android.Bugsnag;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import com.bugsnag.android.okhttp.BugsnagOkHttpPlugin;

public class ServiceBuilder {
    private  static final String TAG = "ServiceBuilder";
    /**
     * Base URL for the main client, ending in "/mobilews/" once initMainService has had a
     * non-empty endpoint; it is read only when getMainService builds a new client.
     */
    private static String webserviceEndpoint = "";
    /**
     * Maps cookie name to value and is filled by setCookie, where a repeated name replaces the
     * earlier value. resetStaticFields swaps in a new map, so a reference taken from
     * getWebserviceCookies before a reset no longer feeds the Cookie header.
     */
    private static HashMap<String, String> webserviceCookies = new HashMap<>();
    private static String mToken = "";
    private static String mQ2Token = "";
    /**
     * Cached main client; null means the next getMainService call builds a new one.
     */
    private static Retrofit webService = null;
    private static Retrofit genericService = null;
    /**
     * Set by initMainService and read by shapeInterceptor; while it is null, logon requests pass
     * through without the extra headers.
     */
    private static APIGuard apiGuard;


    /**
     * A single Bugsnag event listener shared by every client built here.
     */
    private static final BugsnagOkHttpPlugin BUGSNAG_OK_HTTP_PLUGIN = new BugsnagOkHttpPlugin();
    private static String ANDROID_ID = "";

    /**
     * Acts only on URLs ending in preLogonUser or logonUser: it asks APIGuard for headers for that
     * URL, adds the fixed Mob header, sends the request and hands the response headers back to
     * APIGuard. It is installed ahead of the header lambda in getMainService, so it runs first and
     * its request then passes through that lambda.
     */
    private static class shapeInterceptor implements Interceptor {
        /**
         * Joins repeated header values with commas, so Set-Cookie [a=1, b=2] becomes "a=1,b=2"; a
         * null map yields an empty map.
         */
        @NonNull
        public static Map<String, String> multiMapToFlatMap(@Nullable Map<String, List<String>> multi) {
            Map<String, String> flatMap = new HashMap<>();
            if (multi != null) {
                for (Map.Entry<String, List<String>> entry : multi.entrySet()) {
                    flatMap.put(entry.getKey(), TextUtils.join(",", entry.getValue()));
                }
            }

            return flatMap;
        }

        @Override
        public Response intercept(@NonNull final Chain chain) throws IOException {
            Request request = chain.request();
            String url = request.url().toString();
            // check if URL is preLogonUser or logonUser
            if (url.endsWith("preLogonUser") || url.endsWith("logonUser")) {
                if (getApiGuard() != null) {
                    try {
                        // APIGuard supplies headers for this exact URL, and the map gets one more
                        // entry before every entry is copied into the request.
                        Map<String, String> headers = getApiGuard().getRequestHeaders(request.url().toString(), null);
                        headers.put("Mob", "a");
                        Request.Builder builder = request.newBuilder();

                        // Add the headers to the new request
                        headers.forEach(builder::addHeader);

                        // Build the final request
                        Request newRequest = builder.build();

                        // Proceed with the new request
                        Response response = chain.proceed(newRequest);

                        // Get the headers from the response
                        Map<String, String> responseHeaders = multiMapToFlatMap(response.headers().toMultimap());
                        // APIGuard reads the flattened response headers before the response goes
                        // back to the caller.
                        getApiGuard().parseResponseHeaders(responseHeaders);
                        return response;
                    } catch (Exception e){
                        // Any exception in this block is logged and reported to Bugsnag, then
                        // control falls through to the plain proceed below.
                        Log.d(TAG, "Exception trying to get ApiGuard request: " + e.getMessage());
                        Bugsnag.notify(e);
                    }
                }
            }

            return chain.proceed(request);
        }
    }

    static APIGuard getApiGuard() {
        return apiGuard;
    }

    public static void clearCookies() {
        webserviceCookies.clear();
    }

    public static String getAndroidId() {
        return ANDROID_ID;
    }

    public static BugsnagOkHttpPlugin getBugsnagOkHttpPlugin() {
        return BUGSNAG_OK_HTTP_PLUGIN;
    }

    /**
     * Lower-case names that are matched against the trimmed, lower-cased key of each cookie
     * segment; a new list is built on each call.
     */
    private static List<String> getCookieAttributes() {
        List<String> cookieAttributes = new ArrayList<>();

        cookieAttributes.add("comment");
        cookieAttributes.add("commenturl");
        cookieAttributes.add("discard");
        cookieAttributes.add("domain");
        cookieAttributes.add("expires");
        cookieAttributes.add("httponly");
        cookieAttributes.add("max-age");
        cookieAttributes.add("path");
        cookieAttributes.add("port");
        cookieAttributes.add("secure");
        cookieAttributes.add("version");

        return cookieAttributes;
    }

    /**
     * Builds a new OkHttp client and Retrofit instance on every call and stores it in
     * genericService. The endpoint gets a trailing "/" because Retrofit requires the base URL to
     * end with one.
     */
    public static Retrofit getGenericService(String endpoint) {
            OkHttpClient.Builder httpClient = new OkHttpClient()
                    .newBuilder()
                    .eventListener(BUGSNAG_OK_HTTP_PLUGIN)
                    .connectTimeout(120, TimeUnit.SECONDS)
                    .readTimeout(120, TimeUnit.SECONDS)
                    .writeTimeout(120, TimeUnit.SECONDS)
                    .addInterceptor(chain -> {
                        // Adds only the fixed User-Agent, Content-Type and Accept headers; no
                        // tokens, cookies or device id go out through this client.
                        Request original = chain.request();

                        // Request customization: add request headers
                        Request.Builder requestBuilder = original.newBuilder();
                        requestBuilder.addHeader("User-Agent", Constants.USER_AGENT);
                        requestBuilder.addHeader("Content-Type", Constants.CONTENT_TYPE);
                        requestBuilder.addHeader("Accept", Constants.ACCEPT_HEADER);

                        Request request = requestBuilder.build();
                        return chain.proceed(request);
                    });

            OkHttpClient client = httpClient.build();
            genericService = new Retrofit.Builder()
                    .baseUrl(endpoint + "/")
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();

        return genericService;
    }

    public static Retrofit getMainService() {
        // Built once and reused until initMainService or resetStaticFields sets webService back to
        // null.
        if (webService == null) {
            OkHttpClient.Builder httpClient = new OkHttpClient().newBuilder()
                    .eventListener(BUGSNAG_OK_HTTP_PLUGIN)
                    .connectTimeout(120, TimeUnit.SECONDS)
                    .readTimeout(120, TimeUnit.SECONDS)
                    .writeTimeout(120, TimeUnit.SECONDS)
                    .addInterceptor(new shapeInterceptor())
                    .addInterceptor(chain -> {
                    Request original = chain.request();

                    // Request customization: add request headers
                    Request.Builder requestBuilder = original.newBuilder();
                    requestBuilder.addHeader("User-Agent", Constants.USER_AGENT);
                    requestBuilder.addHeader("Content-Type", Constants.CONTENT_TYPE);
                    requestBuilder.addHeader("Accept", Constants.ACCEPT_HEADER);

                    requestBuilder.addHeader("Device-Id", getAndroidId());

                    // Rebuilt from the current map on each request, so {a=1, b=2} gives "a=1; b=2"
                    // in HashMap iteration order; with no cookies the header is still added, with
                    // an empty value.
                    String cookieString = "";
                    for (Map.Entry<String, String> entry : webserviceCookies.entrySet()) {
                        if (!cookieString.isEmpty()) {
                            cookieString += "; ";
                        }
                        cookieString += entry.getKey() + "=" + entry.getValue();
                    }

                    // Both tokens are read at send time, so setQ2Token and setToken take effect
                    // without rebuilding the client.
                    requestBuilder.addHeader("q2token", mQ2Token);
                    requestBuilder.addHeader("x-csrf", mToken);

                    requestBuilder.addHeader("Cookie", cookieString);

                    Request request = requestBuilder.build();
                    return chain.proceed(request);
                });

            OkHttpClient client = httpClient.build();
            webService = new Retrofit.Builder()
                    .baseUrl(webserviceEndpoint)
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return webService;
    }


    public static String getQ2Token() {
        return mQ2Token;
    }

    /**
     * Returns the live map, so entries a caller adds or removes show up in the next request's
     * Cookie header.
     */
    public static HashMap<String, String> getWebserviceCookies() {
        return webserviceCookies;
    }

    /**
     * An empty endpoint leaves the previous base URL in place. The APIGuard is replaced on every
     * call and the cached main client is dropped, so the next getMainService uses the new values.
     */
    public static void initMainService(String endpoint, APIGuard apiGuard) {
        if (!endpoint.isEmpty()) {
            webserviceEndpoint = endpoint + "/mobilews/";
        }

        ServiceBuilder.apiGuard = apiGuard;
        webService = null;
    }

    /**
     * Splits on ";" and returns the last segment whose key is not a known attribute, so "sid=x;
     * Path=/; HttpOnly" gives "sid=x"; it returns "" when every segment is an attribute.
     */
    @NonNull
    public static String removeAttributesFromCookie(@NonNull String cookieString) {
        String [] cookieArray = cookieString.split(";");
        String cookie = "";
        for (String cookieTemp: cookieArray) {
            if (!stringIsCookieAttribute(cookieTemp)) {
                cookie = cookieTemp;
            }
        }
        return cookie;
    }

    /**
     * Empties the endpoint, cookies, tokens and device id and drops the cached main client, so
     * initMainService has to run again before getMainService.
     */
    public static void resetStaticFields() {
        webserviceEndpoint = "";
        webserviceCookies = new HashMap<>();
        mToken = "";
        mQ2Token = "";
        webService = null;
        ANDROID_ID = "";
    }

    public static void setAndroidId(String mAndroidId) {
        ANDROID_ID = mAndroidId;
    }

    /**
     * Stores one Set-Cookie style string: attributes are stripped first, then the rest is split at
     * its first "=", so "t=a=b" stores key "t" with value "a=b". Strings without "=" are ignored.
     */
    public static void setCookie(String cookieString) {
        String cookie = removeAttributesFromCookie(cookieString);
        if (cookie != "" && cookie.contains("=")) {
            String []cookieWords = cookie.split("=", 2);
            try {
                webserviceCookies.put(cookieWords[0], cookieWords[1]);
            } catch (ArrayIndexOutOfBoundsException e) {
                Log.d(TAG,"Exception parsing cookie\n\tException: " + e.getMessage());
            }
        }
    }

    public static void setQ2Token(String q2token) {
        mQ2Token = q2token;
    }

    public static void setToken(String token) {
        mToken = token;
    }

    /**
     * Only the text before the first "=" is compared, after trimming and lower-casing, so "
     * Max-Age=60" and "secure" both count as attributes.
     */
    private static boolean stringIsCookieAttribute(String s) {
        String[] keyValuePair = s.split("=");
        String key = keyValuePair[0].trim();

        for (String cookieAttribute: ServiceBuilder.getCookieAttributes()) {
            if (key.toLowerCase().equals(cookieAttribute)) {
                return true;
            }
        }

        return false;
    }
}
