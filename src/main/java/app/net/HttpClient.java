/*
 * Wraps one shared OkHttpClient. get queues an async GET; BodyCallback folds every failure into
 * onFailure; onMain moves results back to the main thread.
 */
package app.net;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * The one HTTP client of the ad requests: GETs off the main thread.
 */
public final class HttpClient {

    private static final OkHttpClient CLIENT = new OkHttpClient();

    /**
     * Hears the body of a successful reply; an HTTP error, a failed request or a URL that can't be
     * requested goes to onFailure.
     */
    public abstract static class BodyCallback implements Callback {
        protected abstract void onBody(ResponseBody body) throws IOException;

        @Override
        public void onResponse(Call call, Response response) {
            // The body is closed on every path. A 404 becomes IOException "HTTP 404", and an
            // IOException thrown by onBody also goes to onFailure.
            try (ResponseBody body = response.body()) {
                if (!response.isSuccessful()) {
                    throw new IOException("HTTP " + response.code());
                }
                onBody(body);
            } catch (IOException e) {
                onFailure(call, e);
            }
        }
    }

    public static void get(String url, BodyCallback callback) {
        HttpUrl httpUrl = url == null ? null : HttpUrl.parse(url);
        if (httpUrl == null) {
            // A null or unparseable URL fails at once on the caller's thread, with a null Call.
            callback.onFailure(null, new IOException("bad url: " + url));
            return;
        }
        CLIENT.newCall(new Request.Builder().url(httpUrl).build()).enqueue(callback);
    }

    public static void onMain(Runnable runnable) {
        // Always posts, so the runnable runs later even when called on the main thread.
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
