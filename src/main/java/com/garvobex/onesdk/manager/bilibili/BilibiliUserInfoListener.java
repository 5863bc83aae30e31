/*
 * Receives user info as a JSON string, or a failure message.
 */
package com.garvobex.onesdk.manager.bilibili;

public interface BilibiliUserInfoListener {
    void onResult(String resultJson);
    void onFail(String message);
}
