/*
 * This is the callback contract for the channel layer; BtOneSDKManager passes
 * mBusiness.getTargetsdkListener() into the channel's init, login, logout and pay calls.
 */
package com.garvobex.onesdk.frame.listener;

import com.garvobex.onesdk.frame.eneity.base.Args;
import com.garvobex.onesdk.frame.eneity.nettask.SdkLoginCallBack;

/**
 * The channel business's results, turned into OnSDKListener calls by BtSdkBusiness.
 */
public interface OnTargetsdkListener {
    void onInitSuccess();

    void onLoginSuccess(SdkLoginCallBack result, Args args);

    void onLoginFail(String msg, int code);

    void onPaySuccess(String msg);

    /**
     * Carries two numeric codes, a message and the order id of the failed payment.
     */
    void onPayFail(int code, String msg, int errorCode, String orderId);

    void onLogoutSuccess();

    void onExitSuccess();
}
