/*
 * Turns touches on a bound ad view into an ad click: it records where the finger went down and up,
 * fills those values into the ad's URLs, and then opens, downloads or deep-links the ad. bind
 * installs a touch listener whose ACTION_UP runs performClick. performClick fills the macros with
 * replace, dispatches on the ad action in handleAdAction, reports the click, and then tries the
 * deep link. The coordinate fields are written by the touch listener and read by replace, so they
 * always hold the most recent gesture. adInfo is edited in place, so every later step sees the
 * substituted URLs.
 */
package app.click;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.net.Uri;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.youxiao.ssp.ad.activity.SSPAdDetailsActivity;
import com.youxiao.ssp.ad.bean.AdInfo;
import com.youxiao.ssp.ad.bean.AdTrackings;
import com.youxiao.ssp.ad.bean.SSPAd;
import com.youxiao.ssp.ad.listener.OnAdLoadListener;
import com.youxiao.ssp.ad.widget.SplashAdView;
import com.youxiao.ssp.base.listener.RequestCallback;

import app.download.DownloadCallback;
import app.download.DownloadRequest;
import app.download.DownloadTask;
import app.net.GdtDownloader;
import sdk.model.GdtDownloadResult;
import sdk.util.DeviceUtil;
import sdk.util.LogUtil;
import sdk.util.NetworkUtil;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * 广告点击处理类
 */
public class AdClickHandler {

    /**
     * Held weakly so the handler does not keep the view's Context alive; each entry point checks
     * get() for null before using it.
     */
    private WeakReference<Context> contextRef;
    /**
     * Mutated in place by replace and replaceClickId, so after the first click its URLs no longer
     * hold the raw macros.
     */
    private AdInfo adInfo;
    private SSPAd sspAd;
    /**
     * Receives status, click and download callbacks; release nulls it, so every call site checks
     * it for null first.
     */
    private OnAdLoadListener adListener;
    //广告容器是否点击
    private boolean isClick = false;
    //记录按下坐标
    private int downX;
    private int downY;
    //记录抬起坐标
    private int upX;
    private int upY;
    //记录按下原始坐标
    private int rDownX;
    private int rDownY;
    //记录抬起原始坐标
    private int rUpX;
    private int rUpY;
    //广告容器宽
    private int adWidth;
    //广告容器高
    private int adHeight;
    //点击事件上报标记
    private boolean reportEnabled = true;
    //点击监听器
    private View.OnClickListener clickListener;

    /**
     * Kept only so openAdDetail can pause a SplashAdView before leaving the screen.
     */
    private View adView;

    /**
     * Blocks a second startDownload while one is running; only the completed and failed callbacks
     * reset it.
     */
    private boolean isDownloading;

    /**
     * The listener set here runs before the handler's own click logic on every ACTION_UP,
     * including clicks that are no longer reported.
     */
    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public SSPAd getSSPAd() {
        return sspAd;
    }

    /**
     * Does nothing on null input and keeps any earlier state in that case. A non-clickable ad gets
     * no touch listener at all. Because the listener always returns true, the view's own
     * onTouchEvent never runs, so a View.OnClickListener set directly on the view is not called;
     * use setClickListener instead.
     */
    public void bind(final View targetView, AdInfo adInfo, OnAdLoadListener adListener) {
        if (targetView == null || targetView.getContext() == null || adInfo == null) {
            return;
        }
        this.adView = targetView;
        contextRef = new WeakReference<>(targetView.getContext());

        this.adInfo = adInfo;
        this.sspAd = adInfo.getSspAd();
        this.adListener = adListener;

        if (adInfo.isClickable()) {
            targetView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    // Only DOWN and UP are handled. Any ACTION_UP counts as a click, with no check
                    // on distance moved or on whether the finger is still inside the view, and
                    // MOVE and CANCEL are ignored.
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            downX = (int) event.getX();
                            downY = (int) event.getY();
                            rDownX = (int) event.getRawX();
                            rDownY = (int) event.getRawY();
                            break;
                        case MotionEvent.ACTION_UP:
                            // Size is read at release time so replace can scale the view-local
                            // coordinates to the current layout.
                            adWidth = targetView.getMeasuredWidth();
                            adHeight = targetView.getMeasuredHeight();

                            upX = (int) event.getX();
                            upY = (int) event.getY();
                            rUpX = (int) event.getRawX();
                            rUpY = (int) event.getRawY();

                            // The external listener runs first, so it sees the state before
                            // performClick latches isClick.
                            if (clickListener != null) {
                                clickListener.onClick(view);
                            }
                            performClick();
                            // isClick is set only after performClick, so the first click fires the
                            // listener callbacks and the report. Later clicks skip both but still
                            // run the action and the deep link. With reporting disabled, isClick
                            // stays false and the callbacks fire on every click.
                            if (reportEnabled) {
                                //防多次上次点击事件
                                isClick = true;
                            }
                            break;
                    }
                    // Consuming every event is what lets this listener receive the matching
                    // ACTION_UP for each DOWN.
                    return true;
                }
            });
        }
    }

    /**
     * Also controls whether isClick latches, so turning it off makes onStatus and onAdClick fire
     * on every click.
     */
    public void setReportEnabled(boolean enable) {
        reportEnabled = enable;
    }

    /**
     * Drops the context, listener and view but keeps adInfo and the touch listener. Later clicks
     * still reach performClick, but the contextRef check there turns them into no-ops. If the
     * context was already collected, contextRef is left non-null with a null referent, which those
     * checks treat the same way.
     */
    public void release() {
        if (contextRef != null && contextRef.get() != null) {
            contextRef.clear();
            contextRef = null;
        }
        if (adListener != null) {
            adListener = null;
        }
        if (adView != null) {
            adView = null;
        }
    }

    /**
     * Nothing happens without a network connection, not even the external callbacks. The order
     * matters: replace must run before handleAdAction and the reports so that the opened and
     * reported URLs carry this click's coordinates.
     */
    private void performClick() {
        if (adInfo != null && contextRef != null && contextRef.get() != null) {
            if (NetworkUtil.isConnected()) {
                if (adListener != null && !isClick) {
                    // Native ads pass 3 and other ads pass 4 as the first argument; the other
                    // arguments are fixed.
                    adListener.onStatus(adInfo.isNativeAd() ? 3 : 4, 0, AdReporter.EVENT_CLICK, "");
                    adListener.onAdClick(sspAd);
                }
                // Substitutes this gesture's coordinates, size, location and time into the click
                // URL, the deep link and the tracking lists.
                replace();
                handleAdAction();
                if (reportEnabled && !isClick) {
                    //上报点击
                    AdReporter.reportClick(adInfo);
                }
                // Runs after the ad action rather than instead of it, so an ad with both a click
                // URL and a deep link can open a page and also launch an app.
                handleDeepLink();
            } else {
                LogUtil.error("please connect net");
            }
        }
    }


    /**
     * deepLink跳转，记录跳转成功或失败的事件上报地址
     */
    private void handleDeepLink() {
        // Reports the start tracking before trying, then exactly one of success or failure. An
        // exception inside openDeepLink returns false, so it is reported as a failure.
        if (adInfo != null && !TextUtils.isEmpty(adInfo.getDeepLink())) {
            LogUtil.debug("deepLink=" + adInfo.getDeepLink());
            //上报开始跳转
            AdReporter.reportEvent(adInfo.getDeepLinkStartTrackings(), 3);
            if (openDeepLink(adInfo.getDeepLink())) {
                //deepLink跳转成功
                LogUtil.debug("deepLink[" + adInfo.getDeepLink() + "] open app suc,start report");
                //上报跳转成功
                AdReporter.reportEvent(adInfo.getDeepLinkSuccessTrackings(), 29);
            } else {
                LogUtil.debug("deepLink[" + adInfo.getDeepLink() + "] open app failed,start report");
                //上报跳转失败
                AdReporter.reportEvent(adInfo.getDeepLinkFailTrackings(), 26);
            }

        }
    }

    /**
     * NEW_TASK is needed because the context may not be an Activity, and CLEAR_TASK is added with
     * it. The intent is resolved first, so a missing handler produces the not-found tracking
     * instead of an exception. The app-start tracking is reported before startActivity, so it is
     * sent even if the launch then throws.
     */
    private boolean openDeepLink(String deepLink) {
        if (TextUtils.isEmpty(deepLink)) {
            return false;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(deepLink));
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (canResolveIntent(intent)) {
                LogUtil.debug("deepLink[" + deepLink + "] start open app");
                //上报开始启动app
                AdReporter.reportEvent(adInfo.getAppStartTrackings(), 31);
                // performClick has already checked that the context is non-null, and nothing on
                // this path clears it.
                contextRef.get().startActivity(intent);

                return true;
            } else {
                //上报未查找到包
                AdReporter.reportEvent(adInfo.getAppNotFoundTrackings(), 30);
                LogUtil.debug("deepLink[" + deepLink + "] not find app");
                return false;
            }
        } catch (Exception e) {
            LogUtil.error("use deepLink[" + deepLink + "] start app exception：" + e.getMessage());
        }
        return false;
    }


    /**
     * MATCH_DEFAULT_ONLY limits the query to activities that accept CATEGORY_DEFAULT; a null or
     * empty list means the deep link cannot be opened.
     */
    private boolean canResolveIntent(Intent intent) {
        List<ResolveInfo> list = contextRef.get().getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return list != null && list.size() > 0;
    }


    /**
     * The same macro set is applied to the click URL, the deep link and each click tracking URL,
     * and each result is written back into adInfo. Because the placeholders are consumed, a later
     * click finds none left and the first click's values stay in the URLs. Absent location gives
     * empty latitude and longitude; an empty uuid gives an empty string.
     */
    private void replace() {
        if (adInfo == null) {
            return;
        }
        try {
            if (!TextUtils.isEmpty(adInfo.getClickUrl())) {
                LogUtil.debug("begin replace clk_url macro");
                Location location = DeviceUtil.getLocation();
                String uuid = DeviceUtil.getUuid();

                // The values are view-local and truncated to int. With down at (150,40) and up at
                // (152,41), the placeholder becomes a JSON object with the string values "150",
                // "40", "152" and "41".
                adInfo.setClickUrl(adInfo.getClickUrl().replace("__ABSOLUTE_COORD__", String.format(Locale.CHINA, "{\"down_x\":\"%d\", \"down_y\":\"%d\",\"up_x\":\"%d\",\"up_y\":\"%d\"}", downX, downY, upX, upY)));
                //坐标系统一乘1000
                if (adWidth > 0 && adHeight > 0) {
                    // Each coordinate is scaled to thousandths of the view size and truncated. For
                    // a 600x200 view with down at (150,40), down_x is 150/600*1000 = 250 and
                    // down_y is 40/200*1000 = 200.
                    adInfo.setClickUrl(adInfo.getClickUrl().replace("__RELATIVE_COORD__", String.format(Locale.CHINA, "{\"down_x\":\"%d\", \"down_y\":\"%d\",\"up_x\":\"%d\",\"up_y\":\"%d\"}", (int) (downX / (adWidth * 1.0) * 1000), (int) (downY / (adHeight * 1.0) * 1000), (int) (upX / (adWidth * 1.0) * 1000), (int) (upY / (adHeight * 1.0) * 1000))));
                } else {
                    // If the view was not measured, the unscaled raw screen coordinates are used
                    // instead, so the same macro can carry values of a different kind.
                    adInfo.setClickUrl(adInfo.getClickUrl().replace("__RELATIVE_COORD__", String.format(Locale.CHINA, "{\"down_x\":\"%d\", \"down_y\":\"%d\",\"up_x\":\"%d\",\"up_y\":\"%d\"}", rDownX, rDownY, rUpX, rUpY)));
                }
                adInfo.setClickUrl(adInfo.getClickUrl().replace("__UUID__", TextUtils.isEmpty(uuid) ? "" : uuid));
                adInfo.setClickUrl(adInfo.getClickUrl().replace("__LATITUDE__", (location == null) ? "" : (location.getLatitude() + "")));
                adInfo.setClickUrl(adInfo.getClickUrl().replace("__LONGITUDE__", (location == null) ? "" : (location.getLongitude() + "")));

                // Bracket-style macros get the same view-local values as the double-underscore
                // forms above.
                adInfo.setClickUrl(adInfo.getClickUrl().replace("[down_x]", downX + ""));
                adInfo.setClickUrl(adInfo.getClickUrl().replace("[down_y]", downY + ""));

                adInfo.setClickUrl(adInfo.getClickUrl().replace("[up_x]", upX + ""));
                adInfo.setClickUrl(adInfo.getClickUrl().replace("[up_y]", upY + ""));

                adInfo.setClickUrl(adInfo.getClickUrl().replace("[latitude]", (location == null) ? "" : (location.getLatitude() + "")));
                adInfo.setClickUrl(adInfo.getClickUrl().replace("[longitude]", (location == null) ? "" : (location.getLongitude() + "")));

                // The r_ macros always carry raw screen coordinates, whatever the measured size.
                adInfo.setClickUrl(adInfo.getClickUrl().replace("[r_down_x]", rDownX + ""));
                adInfo.setClickUrl(adInfo.getClickUrl().replace("[r_down_y]", rDownY + ""));

                adInfo.setClickUrl(adInfo.getClickUrl().replace("[r_up_x]", rUpX + ""));
                adInfo.setClickUrl(adInfo.getClickUrl().replace("[r_up_y]", rUpY + ""));

                adInfo.setClickUrl(adInfo.getClickUrl().replace("[m_ad_width]", adWidth + ""));
                adInfo.setClickUrl(adInfo.getClickUrl().replace("[m_ad_height]", adHeight + ""));

                // One clock reading feeds both macros: milliseconds as they are, and whole seconds
                // by integer division, so 1234567 ms gives 1234.
                long timestamp = Calendar.getInstance().getTimeInMillis();
                adInfo.setClickUrl(adInfo.getClickUrl().replace("[m_rc_timestamp]", timestamp + ""));
                adInfo.setClickUrl(adInfo.getClickUrl().replace("[m_timestamp]", (timestamp / 1000) + ""));
            }

            // The deep link gets the same substitutions as the click URL, so the app it opens
            // receives the same gesture data.
            if (!TextUtils.isEmpty(adInfo.getDeepLink())) {
                LogUtil.debug("begin replace deepLink macro");
                Location location = DeviceUtil.getLocation();
                String uuid = DeviceUtil.getUuid();

                //__ABSOLUTE_COORD__按下到抬起的坐标
                adInfo.setDeepLink(adInfo.getDeepLink().replace("__ABSOLUTE_COORD__", String.format(Locale.CHINA, "{\"down_x\":\"%d\", \"down_y\":\"%d\",\"up_x\":\"%d\",\"up_y\":\"%d\"}", downX, downY, upX, upY)));
                //坐标系统一乘1000
                if (adWidth > 0 && adHeight > 0) {
                    adInfo.setDeepLink(adInfo.getDeepLink().replace("__RELATIVE_COORD__", String.format(Locale.CHINA, "{\"down_x\":\"%d\", \"down_y\":\"%d\",\"up_x\":\"%d\",\"up_y\":\"%d\"}", (int) (downX / (adWidth * 1.0) * 1000), (int) (downY / (adHeight * 1.0) * 1000), (int) (upX / (adWidth * 1.0) * 1000), (int) (upY / (adHeight * 1.0) * 1000))));
                } else {
                    adInfo.setDeepLink(adInfo.getDeepLink().replace("__RELATIVE_COORD__", String.format(Locale.CHINA, "{\"down_x\":\"%d\", \"down_y\":\"%d\",\"up_x\":\"%d\",\"up_y\":\"%d\"}", rDownX, rDownY, rUpX, rUpY)));
                }
                adInfo.setDeepLink(adInfo.getDeepLink().replace("__UUID__", TextUtils.isEmpty(uuid) ? "" : uuid));
                adInfo.setDeepLink(adInfo.getDeepLink().replace("__LATITUDE__", (location == null) ? "" : (location.getLatitude() + "")));
                adInfo.setDeepLink(adInfo.getDeepLink().replace("__LONGITUDE__", (location == null) ? "" : (location.getLongitude() + "")));


                adInfo.setDeepLink(adInfo.getDeepLink().replace("[down_x]", downX + ""));
                adInfo.setDeepLink(adInfo.getDeepLink().replace("[down_y]", downY + ""));

                adInfo.setDeepLink(adInfo.getDeepLink().replace("[up_x]", upX + ""));
                adInfo.setDeepLink(adInfo.getDeepLink().replace("[up_y]", upY + ""));

                adInfo.setDeepLink(adInfo.getDeepLink().replace("[latitude]", (location == null) ? "" : (location.getLatitude() + "")));
                adInfo.setDeepLink(adInfo.getDeepLink().replace("[longitude]", (location == null) ? "" : (location.getLongitude() + "")));

                adInfo.setDeepLink(adInfo.getDeepLink().replace("[r_down_x]", rDownX + ""));
                adInfo.setDeepLink(adInfo.getDeepLink().replace("[r_down_y]", rDownY + ""));

                adInfo.setDeepLink(adInfo.getDeepLink().replace("[r_up_x]", rUpX + ""));
                adInfo.setDeepLink(adInfo.getDeepLink().replace("[r_up_y]", rUpY + ""));

                adInfo.setDeepLink(adInfo.getDeepLink().replace("[m_ad_width]", adWidth + ""));
                adInfo.setDeepLink(adInfo.getDeepLink().replace("[m_ad_height]", adHeight + ""));

                long timestamp = Calendar.getInstance().getTimeInMillis();
                adInfo.setDeepLink(adInfo.getDeepLink().replace("[m_rc_timestamp]", timestamp + ""));
                adInfo.setDeepLink(adInfo.getDeepLink().replace("[m_timestamp]", (timestamp / 1000) + ""));
            }

            // Entries are replaced through List.set on the list returned by getClickTrackings, so
            // that list must be mutable. Null or empty entries are skipped.
            if (adInfo.getClickTrackings() != null && !adInfo.getClickTrackings().isEmpty()) {
                LogUtil.debug("begin replace clk_track macro");
                Location location = DeviceUtil.getLocation();
                String uuid = DeviceUtil.getUuid();

                for (int i = 0; i < adInfo.getClickTrackings().size(); i++) {
                    if (!TextUtils.isEmpty(adInfo.getClickTrackings().get(i))) {
                        //coord
                        adInfo.getClickTrackings().set(i, adInfo.getClickTrackings().get(i).replace("__ABSOLUTE_COORD__", String.format(Locale.CHINA, "{\"down_x\":\"%d\", \"down_y\":\"%d\",\"up_x\":\"%d\",\"up_y\":\"%d\"}", downX, downY, upX, upY)));

                        if (adWidth > 0 && adHeight > 0)
                            adInfo.getClickTrackings().set(i, adInfo.getClickTrackings().get(i).replace("__RELATIVE_COORD__", String.format(Locale.CHINA, "{\"down_x\":\"%d\", \"down_y\":\"%d\",\"up_x\":\"%d\",\"up_y\":\"%d\"}", (int) (downX / (adWidth * 1.0) * 1000), (int) (downY / (adHeight * 1.0) * 1000), (int) (upX / (adWidth * 1.0) * 1000), (int) (upY / (adHeight * 1.0) * 1000))));
                        else
                            adInfo.getClickTrackings().set(i, adInfo.getClickTrackings().get(i).replace("__RELATIVE_COORD__", String.format(Locale.CHINA, "{\"down_x\":\"%d\", \"down_y\":\"%d\",\"up_x\":\"%d\",\"up_y\":\"%d\"}", rDownX, rDownY, rUpX, rUpY)));

                        adInfo.getClickTrackings().set(i, adInfo.getClickTrackings().get(i).replace("__UUID__", TextUtils.isEmpty(uuid) ? "" : uuid));
                        adInfo.getClickTrackings().set(i, adInfo.getClickTrackings().get(i).replace("__LATITUDE__", (location == null) ? "" : (location.getLatitude() + "")));
                        adInfo.getClickTrackings().set(i, adInfo.getClickTrackings().get(i).replace("__LONGITUDE__", (location == null) ? "" : (location.getLongitude() + "")));

                        adInfo.getClickTrackings().set(i, adInfo.getClickTrackings().get(i).replace("[down_x]", downX + ""));
                        adInfo.getClickTrackings().set(i, adInfo.getClickTrackings().get(i).replace("[down_y]", downY + ""));

                        adInfo.getClickTrackings().set(i, adInfo.getClickTrackings().get(i).replace("[up_x]", upX + ""));
                        adInfo.getClickTrackings().set(i, adInfo.getClickTrackings().get(i).replace("[up_y]", upY + ""));

                        adInfo.getClickTrackings().set(i, adInfo.getClickTrackings().get(i).replace("[latitude]", (location == null) ? "" : (location.getLatitude() + "")));
                        adInfo.getClickTrackings().set(i, adInfo.getClickTrackings().get(i).replace("[longitude]", (location == null) ? "" : (location.getLongitude() + "")));

                        adInfo.getClickTrackings().set(i, adInfo.getClickTrackings().get(i).replace("[r_down_x]", rDownX + ""));
                        adInfo.getClickTrackings().set(i, adInfo.getClickTrackings().get(i).replace("[r_down_y]", rDownY + ""));

                        adInfo.getClickTrackings().set(i, adInfo.getClickTrackings().get(i).replace("[r_up_x]", rUpX + ""));
                        adInfo.getClickTrackings().set(i, adInfo.getClickTrackings().get(i).replace("[r_up_y]", rUpY + ""));

                        adInfo.getClickTrackings().set(i, adInfo.getClickTrackings().get(i).replace("[m_ad_width]", adWidth + ""));
                        adInfo.getClickTrackings().set(i, adInfo.getClickTrackings().get(i).replace("[m_ad_height]", adHeight + ""));

                        // The timestamp is read again for each entry, so different tracking URLs
                        // may carry slightly different times.
                        long timestamp = Calendar.getInstance().getTimeInMillis();
                        adInfo.getClickTrackings().set(i, adInfo.getClickTrackings().get(i).replace("[m_rc_timestamp]", timestamp + ""));
                        adInfo.getClickTrackings().set(i, adInfo.getClickTrackings().get(i).replace("[m_timestamp]", (timestamp / 1000) + ""));
                    }
                }
            }

            // Only __D_RX__ and __D_RY__ are filled here, with the view-local down coordinates.
            // Entries are not null-checked, so a null URL throws and ends in the catch below.
            if (adInfo.getAdTrackings() != null && !adInfo.getAdTrackings().isEmpty()) {
                LogUtil.debug("begin replace ad_trackings macro");
                for (int j = 0; j < adInfo.getAdTrackings().size(); j++) {
                    if (adInfo.getAdTrackings().get(j).getUrls() != null && !adInfo.getAdTrackings().get(j).getUrls().isEmpty()) {
                        for (int k = 0; k < adInfo.getAdTrackings().get(j).getUrls().size(); k++) {
                            adInfo.getAdTrackings().get(j).getUrls().set(k, adInfo.getAdTrackings().get(j).getUrls().get(k).replace("__D_RX__", downX + ""));
                            adInfo.getAdTrackings().get(j).getUrls().set(k, adInfo.getAdTrackings().get(j).getUrls().get(k).replace("__D_RY__", downY + ""));
                        }
                    }
                }
            }

        } catch (Exception e) {
            // Any exception stops the remaining substitutions; whatever was already written back
            // into adInfo stays.
            LogUtil.error("replace click macro exception:" + e.getMessage());
        }

    }

    /**
     * 替换 ad_tracking 地址中的 ${CLICKID} 宏
     *
     * @param clickId 获取到的ID
     */
    private void replaceClickId(String clickId) {
        // Fills the click id returned by the download-info request into every non-empty ad
        // tracking URL, editing the lists in place.
        if (adInfo == null || adInfo.getAdTrackings() == null || adInfo.getAdTrackings().isEmpty()) {
            return;
        }
        LogUtil.debug("begin replace trackingUrls macro ${CLICKID}");
        for (AdTrackings adTrackings : adInfo.getAdTrackings()) {
            for (int i = 0; i < adTrackings.getUrls().size(); i++) {
                if (!TextUtils.isEmpty(adTrackings.getUrls().get(i))) {
                    adTrackings.getUrls().set(i, adTrackings.getUrls().get(i).replace("${CLICKID}", clickId));
                }
            }
        }

    }

    /**
     * 触发广告 ad_action 点击事件
     */
    private void handleAdAction() {
        // Actions 0, 1, 3, 4 and 98 open the click URL as a page, 2 downloads it directly, and 99
        // first requests download info. Any other value does nothing.
        if (adInfo != null && contextRef != null && contextRef.get() != null) {
            switch (adInfo.getAdAction()) {
                case 0:
                case 1:
                case 3:
                case 4:
                case 98:
                    //打开webview
                    openAdDetail(adInfo.getClickUrl());
                    break;
                case 2:
                    // 下载应用
                    if (contextRef.get() instanceof Activity) {
                        startDownload((Activity) contextRef.get(), adInfo.getClickUrl());
                    }
                    break;
                case 99:
                    //处理广点通下载类型广告
                    startGdtDownload();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * The splash view is paused even if no page ends up opening. A URL containing "#url=" whose
     * part after the marker has "://" goes to an external ACTION_VIEW handler. Every other
     * non-empty URL opens the whole original string in SSPAdDetailsActivity with request code 100.
     */
    private void openAdDetail(String url) {
        if (adView instanceof SplashAdView) {
            ((SplashAdView) adView).pause();
        }
        if (!TextUtils.isEmpty(url) && contextRef != null && contextRef.get() != null && contextRef.get() instanceof Activity) {
            Activity activity = (Activity) contextRef.get();
            Intent intent = new Intent(activity, SSPAdDetailsActivity.class);
            intent.putExtra(SSPAdDetailsActivity.AD_INFO, adInfo);
            if (url.contains("#url=")) {
                // A limit of -1 keeps trailing empty parts. "p#url=" gives ["p", ""], whose empty
                // second part is not opened externally, and "p#url=q" opens internally because "q"
                // lacks "://".
                String[] url_data = url.split("#url=", -1);
                // A URL that is exactly "#url=" or ends with only that marker still yields two
                // parts; length 1 cannot occur once contains() passed, so no page opens only in
                // that impossible case.
                if (url_data.length > 1) {
                    try {
                        String cache_url = url_data[1];
                        if (!TextUtils.isEmpty(cache_url) && cache_url.contains("://")) {
                            //使用浏览器打开
                            Intent browserIntent = new Intent();
                            browserIntent.setAction(Intent.ACTION_VIEW);
                            browserIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            browserIntent.setData(Uri.parse(cache_url));
                            // Started from an Activity, so no NEW_TASK flag is needed; if no
                            // handler exists, the exception routes to the internal page instead.
                            activity.startActivity(browserIntent);
                        } else {
                            //内部浏览器打开
                            intent.putExtra(SSPAdDetailsActivity.URL, url);
                            activity.startActivityForResult(intent, 100);
                        }
                    } catch (Exception e) {
                        //内部浏览器打开
                        intent.putExtra(SSPAdDetailsActivity.URL, url);
                        // Falls back to the in-app page with the full original URL, not the
                        // extracted part.
                        activity.startActivityForResult(intent, 100);
                    }
                }
            } else {
                //内部浏览器打开
                intent.putExtra(SSPAdDetailsActivity.URL, url);
                activity.startActivityForResult(intent, 100);
            }
        }
    }

    /**
     * The guard is per handler instance. If neither the completed nor the failed callback ever
     * arrives, every later tap only shows the in-progress Toast.
     */
    private void startDownload(Activity activity, String downloadUrl) {
        if (isDownloading) {
            Toast.makeText(activity, "正在下载中...", Toast.LENGTH_SHORT).show();
            return;
        }
        isDownloading = true;
        Toast.makeText(activity, "开始下载...", Toast.LENGTH_SHORT).show();
        // The request is set up as an APK download that installs itself when done, titled with the
        // ad's app name.
        DownloadRequest request = new DownloadRequest();
        request.setUrl(downloadUrl);
        request.setMimeType("application/vnd.android.package-archive");
        request.setAutoInstall(true);
        request.setTitle(adInfo.getAppName());

        // The start, completion, install-start and install-completion callbacks each send a report
        // and notify the listener if it is still set. Failure only clears the busy flag and
        // reports nothing.
        new DownloadTask(request, new DownloadCallback() {

            @Override
            public void onStartDownload(String url) {
                super.onStartDownload(url);
                AdReporter.reportStartDownload(adInfo);
                if (adListener != null)
                    adListener.onStartDownload(adInfo.getAdId());
            }

            @Override
            public void onDownloadCompleted(String url, String filePath) {
                super.onDownloadCompleted(url, filePath);
                // Cleared here and in onDownloadFailed only, so the flag tracks the download
                // itself and not the later install.
                isDownloading = false;
                AdReporter.reportDownloadCompleted(adInfo);
                if (adListener != null)
                    adListener.onDownloadCompleted(adInfo.getAdId());
            }

            @Override
            public void onDownloadFailed(String url, String message) {
                super.onDownloadFailed(url, message);
                isDownloading = false;
            }

            @Override
            public void onInstallCompleted(String url, String filePath) {
                super.onInstallCompleted(url, filePath);
                AdReporter.reportInstallCompleted(adInfo);
                if (adListener != null)
                    adListener.onInstallCompleted(adInfo.getAdId());
            }

            @Override
            public void onStartInstall(String url) {
                super.onStartInstall(url);
                AdReporter.reportStartInstall(adInfo);
                if (adListener != null)
                    adListener.onStartInstall(adInfo.getAdId());
            }
        }).start(activity);
    }

    /**
     * A two-step download: the already macro-substituted click URL is sent to GdtDownloader to get
     * download info, which supplies a click id for the ad trackings and the real download URL.
     * Both steps happen in the callback, so the order of replaceClickId and startDownload depends
     * on that response.
     */
    private void startGdtDownload() {
        if (adInfo == null || contextRef == null || contextRef.get() == null) {
            return;
        }
        LogUtil.debug("is gdt download ad");
        new GdtDownloader().requestDownloadInfo(adInfo.getClickUrl(), new RequestCallback() {
            @Override
            public void success(String data) {
                LogUtil.debug("get gdt download info：" + data);
                GdtDownloadResult gdtResult = ResponseParser.parseGdtDownloadInfo(data);
                // A missing, unsuccessful or empty result ends the flow with no download and no
                // tracking changes.
                if (gdtResult == null || !gdtResult.isSuccess() || gdtResult.getData() == null) {
                    return;
                }
                //替换广点通clickId信息
                replaceClickId(gdtResult.getData().getClickId());
                //执行下载
                if (!TextUtils.isEmpty(gdtResult.getData().getDownloadUrl()) && contextRef != null && contextRef.get() instanceof Activity) {
                    // The context is checked again because it may have been collected or released
                    // while the request was pending. The download then goes through the same
                    // isDownloading guard as action 2.
                    startDownload((Activity) contextRef.get(), gdtResult.getData().getDownloadUrl());
                }
            }

            @Override
            public void failed(String message) {
                // A failed info request is only logged; the user gets no feedback and no download
                // starts.
                LogUtil.error("get gdt download info fail：" + message);
            }
        });

    }
}
