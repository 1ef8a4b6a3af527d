/*
 * Turns ad events into tracking GETs. The public report methods pick URLs from an AdInfo: either
 * its click trackings, or the ad trackings whose event matches. reportEvent then sends each one
 * through HttpClient. Nothing is waited for or retried, and each result only lands in the log, on
 * the HTTP callback thread.
 */
package app.click;

import android.text.TextUtils;

import com.youxiao.ssp.ad.bean.AdInfo;
import com.youxiao.ssp.ad.bean.AdTrackings;

import java.io.IOException;
import java.util.List;

import app.net.HttpClient;
import okhttp3.Call;
import okhttp3.ResponseBody;
import sdk.util.LogUtil;

/**
 * 广告事件上报：GET each tracking URL off the main thread; a failure is logged.
 */
public class AdReporter {

    /** The event of the click trackings, as the listener hears it in onStatus. */
    public static final int EVENT_CLICK = 4;
    /** The events of the ad trackings (AdTrackings.getEvent()) sent for the download steps. */
    public static final int EVENT_START_DOWNLOAD = 5;
    /**
     * Events 5 to 8 follow the download order. The handler test gives each its own URL and expects
     * /ev5 to /ev7 before the install broadcast and /ev8 after it.
     */
    public static final int EVENT_DOWNLOAD_COMPLETED = 6;
    public static final int EVENT_START_INSTALL = 7;
    public static final int EVENT_INSTALL_COMPLETED = 8;

    public static void reportClick(AdInfo adInfo) {
        reportEvent(adInfo.getClickTrackings(), EVENT_CLICK);
    }

    public static void reportStartDownload(AdInfo adInfo) {
        reportAdTrackings(adInfo, EVENT_START_DOWNLOAD);
    }

    public static void reportDownloadCompleted(AdInfo adInfo) {
        reportAdTrackings(adInfo, EVENT_DOWNLOAD_COMPLETED);
    }

    public static void reportStartInstall(AdInfo adInfo) {
        reportAdTrackings(adInfo, EVENT_START_INSTALL);
    }

    public static void reportInstallCompleted(AdInfo adInfo) {
        reportAdTrackings(adInfo, EVENT_INSTALL_COMPLETED);
    }

    /**
     * Every AdTrackings entry whose event matches is sent, so two entries for one event send both
     * lists; no trackings at all sends nothing.
     */
    private static void reportAdTrackings(AdInfo adInfo, int event) {
        if (adInfo.getAdTrackings() == null) {
            return;
        }
        for (AdTrackings adTrackings : adInfo.getAdTrackings()) {
            if (adTrackings.getEvent() == event) {
                reportEvent(adTrackings.getUrls(), event);
            }
        }
    }

    /**
     * Sends each non-empty URL of the list.
     */
    public static void reportEvent(List<String> urls, final int event) {
        if (urls == null) {
            return;
        }
        // One request per URL. Null and empty entries are skipped, so a list of "" and u sends
        // just u.
        for (final String url : urls) {
            if (TextUtils.isEmpty(url)) {
                continue;
            }
            HttpClient.get(url, new HttpClient.BodyCallback() {
                @Override
                protected void onBody(ResponseBody body) {
                    // Runs on the HTTP callback thread; it only logs, so it is not posted to the
                    // main thread.
                    LogUtil.debug("report event " + event + " suc: " + url);
                }

                @Override
                public void onFailure(Call call, IOException e) {
                    LogUtil.error("report event " + event + " fail: " + url + " " + e.getMessage());
                }
            });
        }
    }
}
