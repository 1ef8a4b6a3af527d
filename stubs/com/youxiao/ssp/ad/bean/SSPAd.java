/*
 * Stand-in for the ad SDK (com.youxiao.ssp), which is not part of this project: only the members
 * that the project calls, written from those calls.
 */
package com.youxiao.ssp.ad.bean;

import java.io.Serializable;

/** The ad that the SDK hands to its listener on a click. */
public class SSPAd implements Serializable {
}
