/*
 * Holds the app's single shared AsyncHttpClient and a get helper that escapes the URL itself
 * before passing it on. Callers supply a handler, and the response is delivered through that
 * handler.
 */
package app.http;

import android.content.Context;
import android.net.Uri;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpRequest;
import com.loopj.android.http.ResponseHandlerInterface;

import cz.msebera.android.httpclient.client.methods.HttpUriRequest;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.protocol.BasicHttpContext;
import cz.msebera.android.httpclient.protocol.HttpContext;

/**
 * The one HTTP client of the app. Requests run on the client's threads; each handler answers on
 * the looper of the thread that created it.
 */
public class HttpClient {
    /**
     * Static and created once, so every request shares this client's thread pool and its base HTTP
     * context.
     */
    public static final AsyncHttpClient client = new AsyncHttpClient() {
        {
            // loopj's URL encoding decodes the whole URL first, so an encoded "&" or "+" in a value
            // would turn back into a separator; get escapes what a URL may not hold instead.
            setURLEncodingEnabled(false);
        }

        /**
         * Each request gets a context of its own over the shared one, so that requests running at
         * the same time do not read each other's connection from it.
         */
        @Override
        protected AsyncHttpRequest newAsyncHttpRequest(DefaultHttpClient httpClient, HttpContext httpContext,
                HttpUriRequest request, String contentType, ResponseHandlerInterface handler, Context context) {
            // The shared context stays the parent, so attributes set on it are still seen by each
            // request.
            return super.newAsyncHttpRequest(httpClient, new BasicHttpContext(httpContext), request, contentType, handler, context);
        }
    };

    public static void get(String url, ResponseHandlerInterface handler) {
        // Characters outside the allowed set are percent-escaped, so a space becomes %20. "%" is
        // in the set, so an already escaped value such as %26 passes through unchanged.
        client.get(Uri.encode(url, ":/?#[]@!$&'()*+,;=%"), handler);
    }
}
