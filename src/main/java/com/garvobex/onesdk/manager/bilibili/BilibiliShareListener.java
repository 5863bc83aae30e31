/*
 * Receives share outcomes; the manager posts success and error on the main thread.
 */
package com.garvobex.onesdk.manager.bilibili;

public interface BilibiliShareListener {

    void onShareSuccess(String msg);

    void onShareError(String error);

    void onShareCancel(String msg);
}
