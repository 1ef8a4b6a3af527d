/*
 * Fetches the Gdt download info as a string and delivers success or failure to the RequestCallback
 * on the main thread.
 */
package app.net;

import com.youxiao.ssp.base.listener.RequestCallback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.ResponseBody;

/**
 * 请求广点通下载信息
 */
public class GdtDownloader {

    /**
     * GETs the url off the main thread and answers on the main thread.
     */
    public void requestDownloadInfo(String url, final RequestCallback callback) {
        HttpClient.get(url, new HttpClient.BodyCallback() {
            @Override
            protected void onBody(ResponseBody body) throws IOException {
                // Read here because BodyCallback closes the body once onBody returns.
                final String data = body.string();
                HttpClient.onMain(() -> callback.success(data));
            }

            @Override
            public void onFailure(Call call, IOException e) {
                HttpClient.onMain(() -> callback.failed(e.getMessage()));
            }
        });
    }
}
