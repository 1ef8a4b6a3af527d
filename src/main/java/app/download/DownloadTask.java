/*
 * Downloads one request into files/downloads and, when asked, hands the file to the package
 * installer. start reports onStartDownload on the calling thread, streams the body to disk on the
 * HTTP thread, then posts completed or the failure to the main thread. completed registers a
 * package-added receiver before it launches the installer.
 */
package app.download;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.webkit.URLUtil;

import java.io.File;
import java.io.IOException;

import app.net.HttpClient;
import okhttp3.Call;
import okhttp3.ResponseBody;
import okio.BufferedSink;
import okio.Okio;

/**
 * 下载任务：downloads the URL off the main thread into the app's own storage; with autoInstall it
 * then opens the package installer on the file.
 */
public class DownloadTask {

    private final DownloadRequest request;
    private final DownloadCallback callback;

    public DownloadTask(DownloadRequest request, DownloadCallback callback) {
        this.request = request;
        this.callback = callback;
    }

    static File downloadDir(Context context) {
        // ApkProvider.openFile uses the same method, so both resolve the same directory; mkdirs
        // does nothing when the directory already exists.
        File dir = new File(context.getFilesDir(), "downloads");
        dir.mkdirs();
        return dir;
    }

    public void start(final Activity activity) {
        final String url = request.getUrl();
        // A URL ending in /app.apk gives app.apk; a later download with the same name writes over
        // that file.
        final File file = new File(downloadDir(activity), URLUtil.guessFileName(url, null, request.getMimeType()));
        callback.onStartDownload(url);
        HttpClient.get(url, new HttpClient.BodyCallback() {
            @Override
            protected void onBody(ResponseBody body) throws IOException {
                try (BufferedSink sink = Okio.buffer(Okio.sink(file))) {
                    sink.writeAll(body.source());
                }
                // Posted only after the sink is closed, so completed never sees a partly written
                // file. A write error reaches onFailure instead.
                HttpClient.onMain(() -> completed(activity, file));
            }

            @Override
            public void onFailure(Call call, IOException e) {
                // The bad-URL case reaches this synchronously, and the failure is still posted, so
                // it always arrives after onStartDownload.
                HttpClient.onMain(() -> callback.onDownloadFailed(url, e.getMessage()));
            }
        });
    }

    private void completed(Activity activity, final File file) {
        final String url = request.getUrl();
        callback.onDownloadCompleted(url, file.getPath());
        if (!request.isAutoInstall()) {
            return;
        }
        final Context appContext = activity.getApplicationContext();
        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        filter.addDataScheme("package");
        // Registered before the installer starts so the broadcast can't be missed, and on the
        // application Context so it is not tied to the Activity.
        appContext.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Unregisters on the first package-added broadcast, so onInstallCompleted fires
                // once.
                appContext.unregisterReceiver(this);
                callback.onInstallCompleted(url, file.getPath());
            }
        }, filter);
        Intent install = new Intent(Intent.ACTION_VIEW);
        install.setDataAndType(ApkProvider.uriFor(file), request.getMimeType());
        // The grant lets the installer read the file through ApkProvider.
        install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(install);
        callback.onStartInstall(url);
    }
}
