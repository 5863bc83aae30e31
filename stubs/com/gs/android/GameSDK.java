// Stand-in for the channel's sign-in, billing and share SDK: a local guest account, billing that
// answers unpaid unless a test sets it to pay, and a record of every other request it gets.
package com.gs.android;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.gs.android.base.interfaces.GSCallback;
import com.gs.android.base.utils.LogUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Results of player-facing requests are posted to the main looper, as a real SDK answers later.
 */
public class GameSDK {

    private static final String PREFS = "gs_sdk";
    private static final int LOGIN_TYPE_GUEST = 1;
    private static final long TOKEN_LIFE_SECONDS = 7 * 24 * 3600;
    private static final int SHARE_TWITTER = 1;
    private static final int CODE_NOT_PAID = -1;
    private static final int CODE_EMPTY_TEXT = -2;
    private static final int CODE_NOT_SIGNED_IN = -3;

    private static final GameSDK INSTANCE = new GameSDK();

    /**
     * Each recorded request as "name arg1,arg2,...", in order: what reached the channel.
     */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private Activity mActivity;
    private GSCallback mCallback;
    private Bundle mAccount;
    private boolean mPaid;

    public static GameSDK getInstance() {
        return INSTANCE;
    }

    public void init(Activity activity, String merchantId, String appId, String serverId, String appKey,
                     GSCallback callback) {
        mActivity = activity;
        mCallback = callback;
        LogUtils.d("init " + merchantId + "," + appId + "," + serverId);
    }

    public GSCallback getCallback() {
        return mCallback;
    }

    /**
     * Test hook: whether the next payments are paid (default unpaid).
     */
    public void setPayResult(boolean paid) {
        mPaid = paid;
    }

    public void showGameTerms() {
        mHandler.post(() -> mCallback.onGameTermsSuccess(true));
    }

    /**
     * Signs in the install's guest account (uid kept across runs) with a fresh token.
     */
    public void login() {
        SharedPreferences sp = prefs();
        String uid = sp.getString("uid", null);
        if (uid == null) {
            uid = newId();
            sp.edit().putString("uid", uid).apply();
        }
        Bundle account = new Bundle();
        account.putString("uid", uid);
        account.putInt("login_type", LOGIN_TYPE_GUEST);
        account.putString("username", "guest_" + uid);
        account.putString("access_token", newId());
        account.putString("expire_times", String.valueOf(System.currentTimeMillis() / 1000 + TOKEN_LIFE_SECONDS));
        account.putString("nickname", "Guest " + uid.substring(0, 6));
        mAccount = account;
        mHandler.post(() -> mCallback.onLoginSuccess(new Bundle(account)));
    }

    public void logout() {
        mAccount = null;
        mHandler.post(() -> mCallback.onLogout());
    }

    public void pay(String serverId, String serverName, String orderId, String productId, String notifyUrl,
                    String extra) {
        record("pay", serverId, serverName, orderId, productId, notifyUrl, extra);
        if (mPaid) {
            mHandler.post(() -> mCallback.onPaySuccess(orderId, productId));
        } else {
            mHandler.post(() -> mCallback.onPayFailure(CODE_NOT_PAID, "order " + orderId + " not paid"));
        }
    }

    public void userInfo() {
        Bundle account = mAccount;
        if (account == null) {
            mHandler.post(() -> mCallback.onGetUserInfoFailure(CODE_NOT_SIGNED_IN, "not signed in"));
        } else {
            mHandler.post(() -> mCallback.onGetUserInfoSuccess(new Bundle(account)));
        }
    }

    public void twitterShare(Activity activity, String text) {
        twitterShare(activity, text, null);
    }

    public void twitterShare(Activity activity, String text, Uri image) {
        record("twitterShare", text, image);
        if (TextUtils.isEmpty(text)) {
            mHandler.post(() -> mCallback.onShareFailure(SHARE_TWITTER, CODE_EMPTY_TEXT, "empty text"));
        } else {
            mHandler.post(() -> mCallback.onShareSuccess(SHARE_TWITTER, text));
        }
    }

    /**
     * This install's device id, made on first use.
     */
    public String getUDID() {
        SharedPreferences sp = prefs();
        String udid = sp.getString("udid", null);
        if (udid == null) {
            udid = newId();
            sp.edit().putString("udid", udid).apply();
        }
        return udid;
    }

    public void createRole(String roleId, String roleName, String serverId, String serverName) {
        record("createRole", roleId, roleName, serverId, serverName);
    }

    public void notifyZone(String serverId, String roleId, String roleName, String zoneId, String zoneName) {
        record("notifyZone", serverId, roleId, roleName, zoneId, zoneName);
    }

    public void appOnline(Activity activity) {
        record("appOnline", activity.getClass().getSimpleName());
    }

    public void appOffline(Activity activity) {
        record("appOffline", activity.getClass().getSimpleName());
    }

    public void appDestroy(Activity activity) {
        record("appDestroy", activity.getClass().getSimpleName());
    }

    public void userCenter() {
        record("userCenter");
    }

    public void customerService() {
        record("customerService");
    }

    public void showUserAgreement(int type) {
        record("showUserAgreement", type);
    }

    public void showPrivacyPolicy(int type) {
        record("showPrivacyPolicy", type);
    }

    public void questionnaire(String roleId, String zoneId) {
        record("questionnaire", roleId, zoneId);
    }

    public void showNotice(String param) {
        record("showNotice", param);
    }

    public void adjustTrackEvent(String event, String revenue, String currency) {
        record("adjustTrackEvent", event, revenue, currency);
    }

    public void firebaseTrackEvent(Context context, String event, Map<String, Object> params) {
        record("firebaseTrackEvent", event, params);
    }

    private void record(String name, Object... args) {
        StringBuilder sb = new StringBuilder(name);
        for (int i = 0; i < args.length; i++) {
            sb.append(i == 0 ? " " : ",").append(args[i]);
        }
        requests.add(sb.toString());
        LogUtils.d(sb.toString());
    }

    private SharedPreferences prefs() {
        return mActivity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static String newId() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
