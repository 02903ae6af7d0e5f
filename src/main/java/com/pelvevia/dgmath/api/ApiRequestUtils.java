package com.pelvevia.dgmath.api;

import android.content.Context;

import com.pelvevia.dgmath.application.MyApplication;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.client.methods.HttpUriRequest;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.impl.client.BasicCookieStore;
import cz.msebera.android.httpclient.message.BasicHeader;
import cz.msebera.android.httpclient.protocol.BasicHttpContext;
import cz.msebera.android.httpclient.protocol.HttpContext;

/**
 * Sends every backend call through one client, which keeps the session cookie across calls.
 * When the system property dgmath.server is set (e.g. http://127.0.0.1:8080), each URL's scheme and
 * host are replaced by it and its path stays; unset, URLs go as written.
 */
public class ApiRequestUtils {

    private static final AsyncHttpClient client = new AsyncHttpClient() {
        /**
         * Each request gets its own context over the shared one, which holds the cookie store:
         * requests running at once would otherwise read each other's connection from it.
         */
        @Override
        protected RequestHandle sendRequest(DefaultHttpClient client, HttpContext httpContext, HttpUriRequest uriRequest,
                                            String contentType, ResponseHandlerInterface responseHandler, Context context) {
            return super.sendRequest(client, new BasicHttpContext(httpContext), uriRequest, contentType, responseHandler, context);
        }
    };

    static {
        // The cookie store is in memory, so the session lasts only as long as the process.
        client.setCookieStore(new BasicCookieStore());
    }

    public static void ClientGet(String url, ApiCallBack callBack) {
        client.get(serverUrl(url), callBack);
    }

    public static void ClientPost(String url, RequestParams params, ApiCallBack callBack) {
        client.post(serverUrl(url), params, callBack);
    }

    /** As ClientGet, with the login pair that login stored, as X-Authorization-Id / -Key. */
    public static void OAuthClientGet(String url, ApiCallBack callBack) {
        client.get(null, serverUrl(url), oauthHeaders(), null, callBack);
    }

    public static void OAuthClientPost(String url, RequestParams params, ApiCallBack callBack) {
        client.post(null, serverUrl(url), oauthHeaders(), params, null, callBack);
    }

    private static Header[] oauthHeaders() {
        // Read on each call, so a new login applies to the next request. Signed out, both headers
        // are sent empty.
        return new Header[]{
                new BasicHeader("X-Authorization-Id", MyApplication.userSharedPreferences.getString("X-Authorization-Id", "")),
                new BasicHeader("X-Authorization-Key", MyApplication.userSharedPreferences.getString("X-Authorization-Key", ""))
        };
    }

    private static String serverUrl(String url) {
        // Read on every call, so setting the property takes effect for later requests.
        String server = System.getProperty("dgmath.server");
        if (server == null || server.length() == 0) {
            return url;
        }
        int pathStart = url.indexOf('/', url.indexOf("://") + 3);
        return server + (pathStart < 0 ? "" : url.substring(pathStart));
    }
}
