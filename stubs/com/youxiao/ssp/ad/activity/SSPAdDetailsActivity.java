/*
 * Stand-in for the ad SDK (com.youxiao.ssp), which is not part of this project: only the members
 * that the project calls, written from those calls.
 */
package com.youxiao.ssp.ad.activity;

import android.app.Activity;

/** The SDK's landing page screen, opened with the ad and the URL as extras. */
public class SSPAdDetailsActivity extends Activity {
    public static final String AD_INFO = "ad_info";
    public static final String URL = "url";
}
