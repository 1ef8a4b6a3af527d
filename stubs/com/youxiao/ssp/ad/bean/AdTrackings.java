/*
 * Stand-in for the ad SDK (com.youxiao.ssp), which is not part of this project: only the members
 * that the project calls, written from those calls.
 */
package com.youxiao.ssp.ad.bean;

import java.io.Serializable;
import java.util.List;

/** The tracking URLs of one ad event. */
public class AdTrackings implements Serializable {
    private final int event;
    private final List<String> urls;

    public AdTrackings(int event, List<String> urls) {
        this.event = event;
        this.urls = urls;
    }

    public int getEvent() { return event; }
    public List<String> getUrls() { return urls; }
}
