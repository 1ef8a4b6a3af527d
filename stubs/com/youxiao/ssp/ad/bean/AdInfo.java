/*
 * Stand-in for the ad SDK (com.youxiao.ssp), which is not part of this project: only the members
 * that the project calls, written from those calls.
 */
package com.youxiao.ssp.ad.bean;

import java.io.Serializable;
import java.util.List;

/** One ad as the SDK hands it over; it travels in an Intent, so it is Serializable. */
public class AdInfo implements Serializable {
    private SSPAd sspAd;
    private String adId;
    private String appName;
    private boolean clickable;
    private boolean nativeAd;
    private int adAction;
    private String clickUrl;
    private String deepLink;
    private List<String> clickTrackings;
    private List<AdTrackings> adTrackings;
    private List<String> deepLinkStartTrackings;
    private List<String> deepLinkSuccessTrackings;
    private List<String> deepLinkFailTrackings;
    private List<String> appStartTrackings;
    private List<String> appNotFoundTrackings;

    public SSPAd getSspAd() { return sspAd; }
    public void setSspAd(SSPAd sspAd) { this.sspAd = sspAd; }
    public String getAdId() { return adId; }
    public void setAdId(String adId) { this.adId = adId; }
    public String getAppName() { return appName; }
    public void setAppName(String appName) { this.appName = appName; }
    public boolean isClickable() { return clickable; }
    public void setClickable(boolean clickable) { this.clickable = clickable; }
    public boolean isNativeAd() { return nativeAd; }
    public void setNativeAd(boolean nativeAd) { this.nativeAd = nativeAd; }
    public int getAdAction() { return adAction; }
    public void setAdAction(int adAction) { this.adAction = adAction; }
    public String getClickUrl() { return clickUrl; }
    public void setClickUrl(String clickUrl) { this.clickUrl = clickUrl; }
    public String getDeepLink() { return deepLink; }
    public void setDeepLink(String deepLink) { this.deepLink = deepLink; }
    public List<String> getClickTrackings() { return clickTrackings; }
    public void setClickTrackings(List<String> clickTrackings) { this.clickTrackings = clickTrackings; }
    public List<AdTrackings> getAdTrackings() { return adTrackings; }
    public void setAdTrackings(List<AdTrackings> adTrackings) { this.adTrackings = adTrackings; }
    public List<String> getDeepLinkStartTrackings() { return deepLinkStartTrackings; }
    public void setDeepLinkStartTrackings(List<String> urls) { this.deepLinkStartTrackings = urls; }
    public List<String> getDeepLinkSuccessTrackings() { return deepLinkSuccessTrackings; }
    public void setDeepLinkSuccessTrackings(List<String> urls) { this.deepLinkSuccessTrackings = urls; }
    public List<String> getDeepLinkFailTrackings() { return deepLinkFailTrackings; }
    public void setDeepLinkFailTrackings(List<String> urls) { this.deepLinkFailTrackings = urls; }
    public List<String> getAppStartTrackings() { return appStartTrackings; }
    public void setAppStartTrackings(List<String> urls) { this.appStartTrackings = urls; }
    public List<String> getAppNotFoundTrackings() { return appNotFoundTrackings; }
    public void setAppNotFoundTrackings(List<String> urls) { this.appNotFoundTrackings = urls; }
}
