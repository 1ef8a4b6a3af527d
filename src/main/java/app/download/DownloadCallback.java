/*
 * Receives the download and install steps from DownloadTask. Each default only logs, so a subclass
 * overrides just the steps it needs.
 */
package app.download;

import sdk.util.LogUtil;

/**
 * 下载与安装的回调，均在主线程
 */
public class DownloadCallback {

    public void onStartDownload(String url) {
        LogUtil.debug("start download: " + url);
    }

    public void onDownloadCompleted(String url, String filePath) {
        LogUtil.debug("download completed: " + url + " -> " + filePath);
    }

    public void onDownloadFailed(String url, String message) {
        LogUtil.error("download[" + url + "] fail: " + message);
    }

    public void onStartInstall(String url) {
        LogUtil.debug("start install: " + url);
    }

    /**
     * filePath is passed, but the default logs only the url.
     */
    public void onInstallCompleted(String url, String filePath) {
        LogUtil.debug("install completed: " + url);
    }
}
