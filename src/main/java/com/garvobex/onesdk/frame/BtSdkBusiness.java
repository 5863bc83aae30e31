/*
 * Abstract base that each channel extends. init stores the game's OnSDKListener and then calls the
 * sdkOncreate hook. The channel reports its results to the single OnTargetsdkListener from
 * getTargetsdkListener(), which updates the session and forwards each result to the game with code
 * 0 for success. The current role is replaced by createRole, enterGame or upgradRole and cleared
 * on logout. init must run before any channel result arrives, because every callback calls
 * mSdkListener.
 */
package com.garvobex.onesdk.frame;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.garvobex.onesdk.common.utils.ContextUtil2;
import com.garvobex.onesdk.common.utils.LogUtil;
import com.garvobex.onesdk.common.utils.ManifestUtil;
import com.garvobex.onesdk.frame.eneity.base.Args;
import com.garvobex.onesdk.frame.eneity.nettask.ChargeResult;
import com.garvobex.onesdk.frame.eneity.nettask.SdkLoginCallBack;
import com.garvobex.onesdk.frame.eneity.sdk.GameRoleInfo;
import com.garvobex.onesdk.frame.eneity.sdk.LoginResultInfo;
import com.garvobex.onesdk.frame.eneity.sdk.SDKPaymentInfo;
import com.garvobex.onesdk.frame.listener.OnSDKListener;
import com.garvobex.onesdk.frame.listener.OnTargetsdkListener;

/**
 * Base of a channel business. It keeps the session (user id and current role) and turns the
 * channel's results into OnSDKListener calls. The lifecycle hooks do nothing unless the channel
 * needs them.
 */
public abstract class BtSdkBusiness {

    /**
     * Set only in init; it is null before that.
     */
    private OnSDKListener mSdkListener;

    /**
     * Taken from the login result and cleared by clearSession.
     */
    private String mCurrentUserId;

    /**
     * The last role passed to createRole, enterGame or upgradRole.
     */
    private GameRoleInfo mCurrentRole;

    /**
     * One final instance per business; it is the only path from channel results back to the
     * session and to the game.
     */
    private final OnTargetsdkListener mTargetsdkListener = new OnTargetsdkListener() {
        @Override
        public void onInitSuccess() {
            mSdkListener.onInit(0, "");
        }

        @Override
        public void onLoginSuccess(SdkLoginCallBack result, Args args) {
            // Stored before the game is notified, so the game's onLogin can already read
            // getCurrentUserId.
            mCurrentUserId = result.userId;
            LoginResultInfo info = new LoginResultInfo();
            info.btSessionId = result.token;
            // Read from the "btplatformId" meta-data through the stored application context, so it
            // is -1 when the key is absent.
            info.platformId = ManifestUtil.getIntMetaData(ContextUtil2.getInstance().getContext(), "btplatformId");
            info.desc = result.userId;
            mSdkListener.onLogin(info, 0);
        }

        @Override
        public void onLoginFail(String msg, int code) {
            LogUtil.e("login fail " + code + ": " + msg);
            // A failure hands the game an empty LoginResultInfo with the channel's code and leaves
            // any earlier user id in place.
            mSdkListener.onLogin(new LoginResultInfo(), code);
        }

        @Override
        public void onPaySuccess(String msg) {
            mSdkListener.onPay(0, msg);
        }

        @Override
        public void onPayFail(int code, String msg, int errorCode, String orderId) {
            LogUtil.e("pay fail " + orderId + ": " + msg);
            // errorCode and orderId are only logged; the game sees only code and msg.
            mSdkListener.onPay(code, msg);
        }

        @Override
        public void onLogoutSuccess() {
            // Cleared before notifying, so the game's onLogout sees no user and no role.
            clearSession();
            mSdkListener.onLogout(0, "");
        }

        @Override
        public void onExitSuccess() {
            mSdkListener.onExit(0, "");
        }
    };

    /**
     * Keeps the listener, then lets the channel set itself up.
     */
    public void init(Activity activity, OnSDKListener sdkListener) {
        mSdkListener = sdkListener;
        // The listener is assigned first, so results the channel reports during its own setup
        // already reach the game.
        sdkOncreate(activity);
    }

    /**
     * The default only logs; a channel overrides it to set itself up.
     */
    protected void sdkOncreate(Activity activity) {
        LogUtil.d("sdkOncreate " + activity);
    }

    public OnTargetsdkListener getTargetsdkListener() {
        return mTargetsdkListener;
    }

    public OnSDKListener getmSdkListener() {
        return mSdkListener;
    }

    public String getCurrentUserId() {
        return mCurrentUserId;
    }

    public GameRoleInfo getCurrentRole() {
        return mCurrentRole;
    }

    /**
     * Forgets the signed-in user and the current role.
     */
    public void clearSession() {
        mCurrentUserId = null;
        mCurrentRole = null;
    }

    public void createRole(GameRoleInfo gameRoleInfo) {
        mCurrentRole = gameRoleInfo;
    }

    /**
     * All three role methods just replace the current role, so the last call wins.
     */
    public void enterGame(GameRoleInfo gameRoleInfo) {
        mCurrentRole = gameRoleInfo;
    }

    public void upgradRole(GameRoleInfo gameRoleInfo) {
        mCurrentRole = gameRoleInfo;
    }

    public void onStart(Activity activity) {
    }

    public void onRestart(Activity activity) {
    }

    public void onResume(Activity activity) {
    }

    public void onPause(Activity activity) {
    }

    public void onStop(Activity activity) {
    }

    public void onDestroy(Activity activity) {
    }

    public void onNewIntent(Activity activity, Intent intent) {
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
    }

    public abstract int getUserType();

    /**
     * The channel's wrapped context, or null to keep the given one.
     */
    public abstract Context attachBaseContext(Context context);

    public abstract boolean isexitbyExitView();

    public abstract String getSDKVersionName();

    public abstract void showBBSpage();

    public abstract void showWebBrowser(Activity activity, String url, boolean isUserBrowser);

    public abstract void onWindowFocusChanged(Activity activity, boolean hasFocus);

    public abstract void onBackPressed(Activity activity);

    public abstract void showToolFloat(Activity activity);

    public abstract void removeToolFloat(Activity activity);

    public abstract void targetSdkInit(OnTargetsdkListener targetsdkListener);

    public abstract void targetsdkLogin(OnTargetsdkListener targetsdkListener);

    public abstract void targetsdkLogout(OnTargetsdkListener targetsdkListener);

    public abstract void targetSDkPay(SDKPaymentInfo sdkPaymentInfo, ChargeResult chargeResult, GameRoleInfo gameRoleInfo,
                                      OnTargetsdkListener targetsdkListener);

    public abstract void targetsdkExit(OnTargetsdkListener targetsdkListener);

    public abstract void sdkExit();

    public abstract void showUserCenter();
}
