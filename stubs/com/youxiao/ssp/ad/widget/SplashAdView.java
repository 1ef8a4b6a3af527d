/*
 * Stand-in for the ad SDK (com.youxiao.ssp), which is not part of this project: only the members
 * that the project calls, written from those calls.
 */
package com.youxiao.ssp.ad.widget;

import android.content.Context;
import android.widget.FrameLayout;

/** The splash ad's view; the SDK's own countdown, which pause() stops, is not part of the stand-in. */
public class SplashAdView extends FrameLayout {
    public SplashAdView(Context context) {
        super(context);
    }

    public void pause() {
    }
}
