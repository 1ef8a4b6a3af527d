/*
 * Stand-in for the ad SDK (com.youxiao.ssp), which is not part of this project: only the members
 * that the project calls, written from those calls.
 */
package com.youxiao.ssp.base.listener;

/** The answer of a request: the reply body, or what went wrong. */
public interface RequestCallback {
    void success(String data);

    void failed(String message);
}
