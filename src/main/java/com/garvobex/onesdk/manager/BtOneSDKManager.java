/*
 * Acts as the singleton entry point that wires the game to one channel implementation,
 * BilibiliSdkManager, fixed when the field is initialised. sdkInit has to come first: it stores
 * the init settings, sets up the shared context holder, tracking and crash reporting, optionally
 * shows the splash, registers a wrapping listener with the business and then starts channel init.
 * The wrapping listener records init success, hides the splash and restarts the game after logout,
 * then forwards each result to the game's listener. Login, logout and pay hand over the business's
 * own target listener; lifecycle and role calls pass straight through.
 */
package com.garvobex.onesdk.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.base.commonlib.udid.UsbId;
import com.garvobex.crash.library.util.BtCrashHandler;
import com.garvobex.crash.library.util.BtCrashUtil;
import com.garvobex.onesdk.common.entity.BaseDeviceProperties;
import com.garvobex.onesdk.common.utils.ContextUtil2;
import com.garvobex.onesdk.common.utils.LogUtil;
import com.garvobex.onesdk.common.utils.SplashUtil;
import com.garvobex.onesdk.frame.BtSdkBusiness;
import com.garvobex.onesdk.frame.activity.BrowserActivity;
import com.garvobex.onesdk.frame.eneity.nettask.ChargeResult;
import com.garvobex.onesdk.frame.eneity.sdk.GameRoleInfo;
import com.garvobex.onesdk.frame.eneity.sdk.LoginResultInfo;
import com.garvobex.onesdk.frame.eneity.sdk.SDKInitInfo;
import com.garvobex.onesdk.frame.eneity.sdk.SDKPaymentInfo;
import com.garvobex.onesdk.frame.listener.OnSDKListener;
import com.garvobex.onesdk.manager.bilibili.BilibiliSdkManager;
import com.garvobex.onesdk.track.SaTrackManager;
import com.garvobex.seasdk.btcore.common.util.BTResourceUtil;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The SDK facade the game talks to. It sets up tracking and crash reports, then hands every call
 * to the channel business.
 */
public class BtOneSDKManager {

    /**
     * Created eagerly with the class, so getInstance never returns null.
     */
    private static final BtOneSDKManager INSTANCE = new BtOneSDKManager();

    /**
     * The one channel business; every method below reaches the channel through this object.
     */
    private final BtSdkBusiness mBusiness = BilibiliSdkManager.getInstance();

    /**
     * Kept from sdkInit so the wrapping listener can read supportReStart and hideSplash later; it
     * is null before sdkInit.
     */
    private SDKInitInfo mInitInfo;

    /**
     * Set true only by a status 0 init callback and never reset in this class, so checkSdkInit
     * keeps reporting 0 after that.
     */
    private boolean mInitSuccess;

    public static BtOneSDKManager getInstance() {
        return INSTANCE;
    }

    /**
     * Sets up the SDK for the game activity. The splash shows until the channel reports init
     * success; a successful logout restarts the game when supportReStart is set.
     */
    public static void sdkInit(SDKInitInfo initInfo, OnSDKListener listener) {
        INSTANCE.init(initInfo, listener);
    }

    private void init(SDKInitInfo initInfo, OnSDKListener listener) {
        mInitInfo = initInfo;
        Activity activity = initInfo.getmCtx();
        // The order matters: the next line reads the context back from ContextUtil2, and tracking
        // and crash set-up both use that context.
        ContextUtil2.getInstance().init(activity);
        Context ctx = ContextUtil2.getInstance().getContext();
        SaTrackManager.getInstance().init(ctx);
        BtCrashHandler.getInstance().init(ctx);
        BtCrashUtil.getInstance().setOneSdkVersion(BaseDeviceProperties.SDK_VERSION);
        BtCrashUtil.getInstance().uploadTrackData(ctx);
        if (!initInfo.isHideSplash()) {
            // runOnUiThread makes sure the dialog is shown on the UI thread, whichever thread
            // sdkInit runs on.
            activity.runOnUiThread(() -> SplashUtil.showTransitionDialog(activity));
        }
        // The listener registered here wraps the game's listener, so the game receives channel
        // results only through it.
        mBusiness.init(activity, new OnSDKListener() {
            @Override
            public void onPay(int statusCode, String errorMessage) {
                listener.onPay(statusCode, errorMessage);
            }

            @Override
            public void onLogout(int statusCode, String errorMessage) {
                // The restart runs before the game's onLogout and only for status 0 with
                // supportReStart set; a failed logout is only forwarded.
                if (statusCode == 0 && mInitInfo.isSupportReStart()) {
                    restartGame();
                }
                listener.onLogout(statusCode, errorMessage);
            }

            @Override
            public void onLogin(LoginResultInfo logInfo, int statusCode) {
                listener.onLogin(logInfo, statusCode);
            }

            @Override
            public void onInit(int status, String errorMessage) {
                // Any nonzero status leaves mInitSuccess false and the splash showing, but the
                // status is still forwarded to the game.
                if (status == 0) {
                    mInitSuccess = true;
                    if (!mInitInfo.isHideSplash()) {
                        activity.runOnUiThread(SplashUtil::hideTransitionDialog);
                    }
                }
                listener.onInit(status, errorMessage);
            }

            @Override
            public void onExit(int status, String errorMessage) {
                listener.onExit(status, errorMessage);
            }
        });
        // Called after mBusiness.init, so the wrapping listener has been handed over before
        // channel init begins.
        mBusiness.targetSdkInit(mBusiness.getTargetsdkListener());
    }

    /**
     * Opens the game again from its launcher in a fresh task and closes the current activity.
     */
    private void restartGame() {
        Activity activity = ContextUtil2.getInstance().getActivity();
        LogUtil.p("restart game");
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        // CLEAR_TASK together with NEW_TASK drops the current activity stack, so the launcher
        // activity starts as the only one in a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
        activity.finish();
    }

    public Context attachBaseContext(Context context) {
        Context wrapped = mBusiness.attachBaseContext(context);
        // Falls back to the original context when the business returns null, so the caller gets
        // back either the wrapped context or its own.
        return wrapped != null ? wrapped : context;
    }

    public void onStart(Activity activity) {
        mBusiness.onStart(activity);
    }

    public void onRestart(Activity activity) {
        mBusiness.onRestart(activity);
    }

    public void onResume(Activity activity) {
        mBusiness.onResume(activity);
    }

    public void onPause(Activity activity) {
        mBusiness.onPause(activity);
    }

    public void onStop(Activity activity) {
        mBusiness.onStop(activity);
    }

    public void onDestroy(Activity activity) {
        mBusiness.onDestroy(activity);
    }

    public void onNewIntent(Activity activity, Intent intent) {
        mBusiness.onNewIntent(activity, intent);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        mBusiness.onActivityResult(activity, requestCode, resultCode, data);
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        mBusiness.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
    }

    public void onWindowFocusChanged(Activity activity, boolean hasFocus) {
        mBusiness.onWindowFocusChanged(activity, hasFocus);
    }

    public void sdkLogin() {
        mBusiness.targetsdkLogin(mBusiness.getTargetsdkListener());
    }

    public void sdkLogout() {
        mBusiness.targetsdkLogout(mBusiness.getTargetsdkListener());
    }

    public void sdkExit() {
        mBusiness.sdkExit();
    }

    public void sdkPay(SDKPaymentInfo paymentInfo) {
        // A null role makes the two-argument overload send mBusiness.getCurrentRole() instead.
        sdkPay(paymentInfo, null);
    }

    /**
     * Pays for the game's order; without a role the current one goes with it.
     */
    public void sdkPay(SDKPaymentInfo paymentInfo, GameRoleInfo roleInfo) {
        ChargeResult chargeResult = new ChargeResult();
        chargeResult.orderId = paymentInfo.getOutOrderNo();
        // The value is read from the application's notify_url meta-data through BTResourceUtil,
        // which gives null when the key is absent.
        chargeResult.notifyUrl = BTResourceUtil.getApplicationMetaData("notify_url");
        mBusiness.targetSDkPay(paymentInfo, chargeResult, roleInfo != null ? roleInfo : mBusiness.getCurrentRole(),
                mBusiness.getTargetsdkListener());
    }

    public void sdkDestroy() {
        mBusiness.clearSession();
    }

    /**
     * 0 once the channel reported init success, else -1.
     */
    public int checkSdkInit() {
        // Example: before any init callback, or after one with status 1, this returns -1; after a
        // status 0 callback it returns 0.
        return mInitSuccess ? 0 : -1;
    }

    public String getCurrentUserId() {
        return mBusiness.getCurrentUserId();
    }

    public void createRole(GameRoleInfo roleInfo) {
        mBusiness.createRole(roleInfo);
    }

    public void enterGame(GameRoleInfo roleInfo) {
        mBusiness.enterGame(roleInfo);
    }

    public void upgradRole(GameRoleInfo roleInfo) {
        mBusiness.upgradRole(roleInfo);
    }

    public void showUserCenter() {
        mBusiness.showUserCenter();
    }

    public void showBBSpage() {
        mBusiness.showBBSpage();
    }

    /**
     * Opens the page in BrowserActivity, or in the device's browser when isUserBrowser is set.
     */
    public void showWebBrowser(Activity activity, String url, boolean isUserBrowser) {
        // The business is told first, and then this method opens the page itself in either case.
        mBusiness.showWebBrowser(activity, url, isUserBrowser);
        activity.startActivity(isUserBrowser ? new Intent(Intent.ACTION_VIEW, Uri.parse(url))
                : BrowserActivity.getUrlIntent(activity, url));
    }

    public String getDeviceProperties() {
        // Serialises a fresh BaseDeviceProperties snapshot with Gson on every call.
        return new Gson().toJson(new BaseDeviceProperties(ContextUtil2.getInstance().getContext()));
    }

    /**
     * The device ids as JSON: usbId (null when none is found) and androidId.
     */
    public String getDevJson() {
        Map<String, Object> ids = new HashMap<>();
        ids.put("usbId", UsbId.getMyUsbId());
        ids.put("androidId", Settings.Secure.getString(ContextUtil2.getInstance().getContext().getContentResolver(),
                Settings.Secure.ANDROID_ID));
        return new JSONObject(ids).toString();
    }
}
