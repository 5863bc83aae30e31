/*
 * Adapts the GameSDK channel library to the BtSdkBusiness framework. sdkOncreate reads merchant,
 * app, server and key values from application metadata and initialises GameSDK with one callback
 * object. That callback turns login, payment, logout, share, user-info and terms results into
 * calls on the framework's target listener, or on listeners stored by the public helper methods.
 * Login begins by showing the game terms, and accepting or ignoring them starts GameSDK login. The
 * fields mUid, mServerId, mOrderId and mRoleInfo carry values from earlier calls into later
 * callbacks and requests.
 */
package com.garvobex.onesdk.manager.bilibili;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.WindowManager;

import com.garvobex.onesdk.common.thread.ThreadProxy;
import com.garvobex.onesdk.common.utils.ContextUtil2;
import com.garvobex.onesdk.common.utils.LogUtil;
import com.garvobex.onesdk.common.utils.ResourceUtil;
import com.garvobex.onesdk.frame.BtSdkBusiness;
import com.garvobex.onesdk.frame.eneity.base.Args;
import com.garvobex.onesdk.frame.eneity.nettask.ChargeResult;
import com.garvobex.onesdk.frame.eneity.nettask.SdkLoginCallBack;
import com.garvobex.onesdk.frame.eneity.sdk.GameRoleInfo;
import com.garvobex.onesdk.frame.eneity.sdk.SDKPaymentInfo;
import com.garvobex.onesdk.frame.listener.OnTargetsdkListener;
import com.garvobex.seasdk.btcore.common.util.BTResourceUtil;
import com.gs.android.GameSDK;
import com.gs.android.base.interfaces.GSCallback;
import com.gs.android.base.utils.LogUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * getInstance returns the one instance held by SdkManagerHolder. Each helper call replaces the
 * stored share, user-info or terms listener, so only the latest one receives results.
 */
public class BilibiliSdkManager extends BtSdkBusiness {


    /**
     * Set from the login bundle's uid and passed on to the framework as the login result's userId.
     */
    private String mUid;

    private String mUserName;

    /**
     * Read from metadata in sdkOncreate and used twice: in GameSDK init, and as the zone id in
     * notifyZone. It is separate from the role's own server id.
     */
    private String mServerId;

    /**
     * Order id of the latest pay request. onPayFailure reports this value, so if a second pay
     * starts before the first result arrives, the failure names the newer order.
     */
    private String mOrderId;

    /**
     * Last role passed to enterGame. The questionnaire page needs its role and server ids and does
     * not open while this is null.
     */
    private GameRoleInfo mRoleInfo;

    /**
     * Receives the result of the next user-info query; getBilibiliUserInfo sets it before
     * GameSDK.userInfo is called.
     */
    private BilibiliUserInfoListener mUserInfoListener;

    /**
     * Optional: the terms callbacks check it for null, so terms shown through targetsdkLogin still
     * lead to login without it.
     */
    private BilibiliTermsStatuListener mTermsListener;

    /**
     * Share listener from the latest bilibiliShare call; the share callbacks post to it on the
     * main thread.
     */
    private BilibiliShareListener btShareListener;

    /**
     * Lazily created on first call, because the JVM initialises SdkManagerHolder only when this
     * line reads its field, and class initialisation runs once.
     */
    public static BilibiliSdkManager getInstance() {
        return BilibiliSdkManager.SdkManagerHolder.SDK_MANAGER;
    }

    private static class SdkManagerHolder {
        private static final BilibiliSdkManager SDK_MANAGER = new BilibiliSdkManager();
    }


    /**
     * Calls super first, then reads four metadata keys. GameSDK is initialised with the activity
     * held by ContextUtil2, and every result then comes back through the callback below.
     */
    @Override
    protected void sdkOncreate(Activity activity) {
        super.sdkOncreate(activity);
        String merchantId = BTResourceUtil.getApplicationMetaData("merchant_id");
        String appId = BTResourceUtil.getApplicationMetaData("app_id");
        mServerId = BTResourceUtil.getApplicationMetaData("server_id");
        String appKey = BTResourceUtil.getApplicationMetaData("app_key");

        GameSDK.getInstance().init(ContextUtil2.getInstance().getActivity(), merchantId, appId, mServerId,
                appKey, new GSCallback() {

                    @Override
                    public void onLoginSuccess(Bundle bundle) {
                        final String uid = bundle.getString("uid");
                        final int loginType = bundle.getInt("login_type");
                        final String username = bundle.getString("username");
                        final String accessToken = bundle.getString("access_token");
                        final String expireTimes = bundle.getString("expire_times");
                        final String nickname = bundle.getString("nickname");
                        mUid = uid;
                        mUserName = username;
                        LogUtil.p("uid: " + uid + " login_type:" + loginType + " username: " + username + " nickname: " +
                                nickname + " expire_times: " + expireTimes);
                        // Only the access token and uid go to the framework as the login result;
                        // the Args passed with it is empty.
                        final SdkLoginCallBack result = new SdkLoginCallBack();
                        result.token = accessToken;
                        result.userId = mUid;
                        final Args args = new Args();
                        getTargetsdkListener().onLoginSuccess(result, args);

                    }

                    @Override
                    public void onLoginFailure(int i, String s) {
                        final String msg = "登录失败：code=" + i + "\nErrorMessage : " + s;
                        LogUtil.p(msg);
                        // Code 4 is treated as the player leaving, so the process ends instead of
                        // reporting a failure. Every other code reaches the framework as error
                        // -26, with the code and message in the text.
                        if (i == 4) {
                            // 用户退出
                            System.exit(0);
                        } else {
                            getTargetsdkListener().onLoginFail(msg, -26);
                        }
                    }

                    @Override
                    public void onPaySuccess(String s, String s1) {
                        LogUtils.d("onSuccess");// 该方法将在支付成功时回调
                        getTargetsdkListener().onPaySuccess("支付成功");
                    }

                    @Override
                    public void onPayFailure(int i, String s) {
                        // 该方法将在支付失败时回调
                        LogUtils.d("onFailed\n" + "\n" + "ErrorCode : " + i + "\n" + "ErrorMessage : " + s);
                        // Failure passes -36 in both code slots and attaches mOrderId, the order
                        // from the most recent targetSDkPay call.
                        getTargetsdkListener().onPayFail(-36, "支付失败" + i + ", " + s, -36, mOrderId);
                    }

                    @Override
                    public void onUserUpgrade(Bundle upgradeBundle) {

                    }

                    @Override
                    public void onGetUserInfoSuccess(Bundle bundle) {
                        // Copies each bundle entry into a JSON object. An entry that JSONObject
                        // rejects, such as a non-finite double, is skipped silently. The resulting
                        // string is then delivered on the main thread.
                        final JSONObject jsonObject = new JSONObject();
                        Set<String> keys = bundle.keySet();
                        for (String key : keys) {
                            try {
                                jsonObject.put(key, bundle.get(key));
                            } catch (JSONException e) {
                            }
                        }
                        ThreadProxy.getInstance().runOnMainThread(() -> {
                            mUserInfoListener.onResult(jsonObject.toString());
                        });
                    }

                    @Override
                    public void onGetUserInfoFailure(int i, String s) {
                        LogUtils.d("onFailed" + "\n" + "ErrorCode : " + i + "\n" + "ErrorMessage : " + s);
                        // Unlike the success path, a failure reaches the listener on whatever
                        // thread GameSDK calls back on.
                        mUserInfoListener.onFail("onFailed" + "\n" + "ErrorCode : " + i + "\n" + "ErrorMessage : " + s);
                    }

                    @Override
                    public void onLogout() {
                        LogUtil.d("注销成功，游戏重新返回登录页面");
                        getTargetsdkListener().onLogoutSuccess();

                    }

                    @Override
                    public void onAccountInvalid() {
                        // An invalid account is reported to the framework the same way as a
                        // logout.
                        getTargetsdkListener().onLogoutSuccess();
                    }

                    @Override
                    public void onShareSuccess(int i, final String s) {
                        LogUtil.d("onShareSuccess");
                        ThreadProxy.getInstance().runOnMainThread(() -> {
                            btShareListener.onShareSuccess("分享成功");
                        });
                    }

                    @Override
                    public void onShareFailure(int shareId, int i, final String s) {
                        LogUtil.d("onShareFailure" + " onFailed" + "\n" + "ErrorCode : " + i + "\n" + "ErrorMessage : " + s);
                        ThreadProxy.getInstance().runOnMainThread(() -> {
                            btShareListener.onShareError("onFailed" + "\n" + "ErrorCode : " + i + "\n" + "ErrorMessage : " + s);
                        });
                    }

                    @Override
                    public void onQueryHistoryOrdersSuccess(String s, String s1) {

                    }

                    @Override
                    public void onQueryHistoryOrdersFailure(int i, String s) {

                    }

                    @Override
                    public void onSwitchAccount() {

                    }


                    @Override
                    public void onGameTermsSuccess(boolean b) {
                        // Accepting reports status 0 and ignoring reports 1 to the optional terms
                        // listener. Both then start GameSDK login, whose result arrives in
                        // onLoginSuccess or onLoginFailure.
                        if (mTermsListener != null) mTermsListener.getTermsStatu(0);
                        GameSDK.getInstance().login();
                    }

                    @Override
                    public void onGameTermsIgnore() {
                        if (mTermsListener != null) mTermsListener.getTermsStatu(1);
                        GameSDK.getInstance().login();
                    }

                    @Override
                    public void onGameTermsRefuse(int i, String s) {
                        // Refusal forwards GameSDK's own code and does not start login, so no
                        // login callback follows.
                        if (mTermsListener != null) mTermsListener.getTermsStatu(i);
                    }

                    @Override
                    public void onQueryExchangeProductsSuccess(final List<String> list) {
                    }

                    @Override
                    public void onQueryExchangeProductsFailure(int i, String s) {
                    }

                    @Override
                    public void onReceiveExchangeProductSuccess(String s, String s1, String s2) {
                    }

                    @Override
                    public void onReceiveExchangeProductFailure(int i, String s) {
                    }
                });
    }


    @Override
    public int getUserType() {
        return 0;
    }

    @Override
    public Context attachBaseContext(Context context) {
        return null;
    }

    /**
     * Returning false makes sdkExit show its own confirm dialog instead of exiting directly.
     */
    @Override
    public boolean isexitbyExitView() {
        return false;
    }

    @Override
    public String getSDKVersionName() {
        return "v1.0";
    }

    @Override
    public void showBBSpage() {

    }


    @Override
    public void showWebBrowser(Activity activity, String url, boolean isUserBrowser) {

    }


    @Override
    public void onWindowFocusChanged(Activity activity, final boolean hasFocus) {

    }

    @Override
    public void onResume(Activity activity) {
        super.onResume(activity);
        // Lifecycle calls reach GameSDK after the framework's own handling in super; onPause and
        // onDestroy follow the same order.
        GameSDK.getInstance().appOnline(activity);
    }

    @Override
    public void onPause(Activity activity) {
        super.onPause(activity);
        GameSDK.getInstance().appOffline(activity);
    }

    @Override
    public void onBackPressed(Activity activity) {

    }

    @Override
    public void onDestroy(Activity activity) {
        super.onDestroy(activity);
        GameSDK.getInstance().appDestroy(activity);
    }

    @Override
    public void showToolFloat(Activity activity) {

    }

    @Override
    public void removeToolFloat(Activity activity) {


    }


    /**
     * Login starts with the terms screen. The GameSDK login itself runs from onGameTermsSuccess or
     * onGameTermsIgnore, and its result goes to getTargetsdkListener().
     */
    @Override
    public void targetsdkLogin(OnTargetsdkListener targetsdkListener) {
        GameSDK.getInstance().showGameTerms();
    }

    @Override
    public void targetsdkLogout(OnTargetsdkListener targetsdkListener) {
        LogUtil.d("b站注销");
        // The result arrives through onLogout, which tells the framework.
        GameSDK.getInstance().logout();
    }

    @Override
    public void enterGame(GameRoleInfo gameRoleInfo) {
        super.enterGame(gameRoleInfo);
        mRoleInfo = gameRoleInfo;
        // The zone id is the metadata server id, while the role's own server id and name are sent
        // as the server. Storing the role first lets the questionnaire use it later.
        GameSDK.getInstance().notifyZone(mServerId, gameRoleInfo.getRoleId(), gameRoleInfo.getRoleName(),
                gameRoleInfo.getServerId(), gameRoleInfo.getServerName());
    }

    @Override
    public void createRole(GameRoleInfo gameRoleInfo) {
        super.createRole(gameRoleInfo);
        GameSDK.getInstance().createRole(gameRoleInfo.getRoleId(), gameRoleInfo.getRoleName(), gameRoleInfo.getServerId(),
                gameRoleInfo.getServerName());

    }

    @Override
    public void upgradRole(GameRoleInfo gameRoleInfo) {
        super.upgradRole(gameRoleInfo);
    }

    @Override
    public void targetSdkInit(OnTargetsdkListener targetsdkListener) {
        LogUtil.d("b站初始化");
        // Reports init success at once; the GameSDK init itself happens in sdkOncreate.
        getTargetsdkListener().onInitSuccess();
    }

    @Override
    public void targetSDkPay(SDKPaymentInfo sdkPaymentInfo, ChargeResult chargeResult, GameRoleInfo gameRoleInfo, OnTargetsdkListener targetsdkListener) {
        // The order id is kept so onPayFailure can report it. Success arrives through
        // onPaySuccess, which does not pass it on.
        mOrderId = chargeResult.orderId;
        // 开始游戏支付
        GameSDK.getInstance().pay(gameRoleInfo.getServerId(), gameRoleInfo.getServerName(), mOrderId,
                sdkPaymentInfo.getPlatformGoodsId(), chargeResult.notifyUrl, sdkPaymentInfo.getExStr());
    }


    @Override
    public void targetsdkExit(OnTargetsdkListener targetsdkListener) {
        // Exit only tells the framework; GameSDK gets no exit call here.
        getTargetsdkListener().onExitSuccess();
    }


    @Override
    public void sdkExit() {
        // Because isexitbyExitView returns false, this path always builds the confirm dialog.
        if (isexitbyExitView()) {
            targetsdkExit(getTargetsdkListener());
        } else {
            // Each text starts with a Chinese default and is replaced by the app's string resource
            // of the given name. A Resources.NotFoundException leaves the default in place.
            Activity activity = ContextUtil2.getInstance().getActivity();
            String msg = "确定退出游戏吗？";
            try {
                msg = activity.getResources().getString(ResourceUtil.getStringId(activity, "bt_exit_msg"));
            } catch (Resources.NotFoundException e1) {

            }
            String title = "温馨提示";

            try {
                title = activity.getResources().getString(
                        ResourceUtil.getStringId(activity, "bt_exit_title"));
            } catch (Resources.NotFoundException e) {

            }
            String yes = "是";

            try {
                yes = activity.getResources().getString(
                        ResourceUtil.getStringId(activity, "bt_exit_comfirm_btn_text"));
            } catch (Resources.NotFoundException e) {

            }
            String no = "否";

            try {
                no = activity.getResources().getString(
                        ResourceUtil.getStringId(activity, "bt_exit_cancel_btn_text"));
            } catch (Resources.NotFoundException e) {

            }

            AlertDialog.Builder builder = new AlertDialog.Builder(activity,
                    android.app.AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
            builder.setTitle(title);
            builder.setMessage(msg);

            // Confirm dismisses the dialog, then runs targetsdkExit, which reports onExitSuccess
            // to the framework.
            builder.setPositiveButton(yes,
                    (dialog, which) -> {
                        dialog.dismiss();
                        targetsdkExit(getTargetsdkListener());
                    });

            // Cancel reports -37 with a message to the app's SDK listener, if one is set.
            builder.setNegativeButton(no,
                    (dialog, which) -> {
                        dialog.dismiss();
                        if (getmSdkListener() != null) {
                            getmSdkListener().onExit(-37,
                                    "退出游戏取消，玩家关闭窗口");
                        }
                    });

            AlertDialog dialog = builder.create();

            // Taps outside the dialog do not close it, so the player picks a button. The dim flag
            // darkens the game behind the dialog.
            dialog.setCanceledOnTouchOutside(false);
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND,
                    WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            dialog.show();
        }


    }


    @Override
    public void showUserCenter() {
        GameSDK.getInstance().userCenter();
    }


    /**
     * Share type 0 posts the text alone. Any other type also shares the image file named by
     * getImages(), after turning its path into a Uri. The listener is stored first so the GameSDK
     * share callbacks can reach it.
     */
    public void bilibiliShare(final ShareObject object, final BilibiliShareListener btShareListener) {
        this.btShareListener = btShareListener;
        String content = object.getContent();
        String imgsrc = object.getImages();
        if (object.getShareType() == 0) {
            GameSDK.getInstance().twitterShare(ContextUtil2.getInstance().getActivity(), content);
        } else {
            Uri uri = getUri(ContextUtil2.getInstance().getActivity(), new File(imgsrc));
            LogUtil.d("game image file uri : " + uri);
            if (uri == null) {
                // Reported on the main thread, as the channel's own share failures are.
                ThreadProxy.getInstance().runOnMainThread(() -> btShareListener.onShareError("image not shareable: " + imgsrc));
                return;
            }
            GameSDK.getInstance().twitterShare(ContextUtil2.getInstance().getActivity(), content, uri);
        }
    }

    /**
     * From Android 10 on, the image is copied into the shared MediaStore images collection, titled
     * with the current time in milliseconds and described by the file name, and that Uri is
     * returned. A missing file gives null. Older versions get a plain file Uri.
     */
    private Uri getUri(Activity context, File file) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            String path;
            try {
                path = MediaStore.Images.Media.insertImage(context.getContentResolver(), file.getAbsolutePath(),
                        System.currentTimeMillis() + "", file.getName());
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                path = null;
            }
            return path == null ? null : Uri.parse(path);
        } else {
            return Uri.fromFile(file);
        }
    }

    public void adEvent(final String param){
        // Forwards the event token to GameSDK's tracking call with both extra arguments null.
        GameSDK.getInstance().adjustTrackEvent(param, null,null);
    }

    public void firebaseEvent(String event, Map<String, Object> params){
        // Uses the context from ContextUtil2 rather than an activity.
        GameSDK.getInstance().firebaseTrackEvent(ContextUtil2.getInstance().getContext(),event,params);
    }

    /**
     * The listener must be stored before the query starts, because both user-info callbacks read
     * the field.
     */
    public void getBilibiliUserInfo(BilibiliUserInfoListener bilibiliUserInfoListener){
        mUserInfoListener = bilibiliUserInfoListener;
        GameSDK.getInstance().userInfo();
    }

    /**
     * @param type  1是客服页 2是服务条款 3是隐私政策 4是问卷调查 5是活动公告
     * @param param 活动公告参数
     */
    public void loadCustomerServicePage(int type , String param){
        // A type outside 1 to 5 matches no case and does nothing; param is used only for type 5.
        switch (type){
            case 1:
                GameSDK.getInstance().customerService();
                break;
            case 2:
                GameSDK.getInstance().showUserAgreement(1);
                break;
            case 3:
                GameSDK.getInstance().showPrivacyPolicy(1);
                break;
            case 4:
                // 问卷调查要传role ID 和zone ID. Before a role has entered the game there are none,
                // and nothing opens.
                if (mRoleInfo != null) {
                    GameSDK.getInstance().questionnaire(mRoleInfo.getRoleId(),mRoleInfo.getServerId());
                }
                break;
            case 5:
                GameSDK.getInstance().showNotice(param);
                break;
        }

    }

    /**
     * Stores the listener before the terms are shown, because the terms callbacks read it. Unlike
     * targetsdkLogin, this lets the caller see the status code.
     */
    public void showGameTerms(BilibiliTermsStatuListener termsListener){
        mTermsListener = termsListener;
        // 显示游戏条款，同意或忽略后在回调中自动走登录操作
        GameSDK.getInstance().showGameTerms();
    }

    public String getBilibiliUDID(){
        return GameSDK.getInstance().getUDID();
    }


}
