/*
 * Stand-in for the ad SDK (com.youxiao.ssp), which is not part of this project: only the members
 * that the project calls, written from those calls.
 */
package com.youxiao.ssp.ad.listener;

import com.youxiao.ssp.ad.bean.SSPAd;

/** What the app hears of an ad. */
public interface OnAdLoadListener {
    void onStatus(int type, int code, int event, String message);

    void onAdClick(SSPAd ad);

    void onStartDownload(String adId);

    void onDownloadCompleted(String adId);

    void onStartInstall(String adId);

    void onInstallCompleted(String adId);
}
