package app.http;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.ResponseHandlerInterface;

/**
 * The one HTTP client of the app. Requests run on the client's threads; each handler answers on
 * the looper of the thread that created it.
 */
public class HttpClient {
    public static final AsyncHttpClient client = new AsyncHttpClient();

    public static void get(String url, ResponseHandlerInterface handler) {
        client.get(url, handler);
    }
}
