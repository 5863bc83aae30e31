package com.garvobex.onesdk.frame.listener;

import com.garvobex.onesdk.frame.eneity.sdk.LoginResultInfo;

/**
 * The SDK's results for the game. A status of 0 is success; any other value is the error code.
 */
public interface OnSDKListener {
    void onPay(int statusCode, String errorMessage);

    void onLogout(int statusCode, String errorMessage);

    void onLogin(LoginResultInfo logInfo, int statusCode);

    void onInit(int status, String errorMessage);

    void onExit(int status, String errorMessage);
}
