/*
 * Bridges calls from native game code to an SDK's manager classes and reports their outcomes back
 * to native as messages. Each public method takes a JSON string, which NativeManager turns into a
 * map. Helpers copy that map's keys onto SDK entity objects (payment, role and share info) before
 * the BtOneSDKManager or BilibiliSdkManager singleton is called. Outcomes for init, login, logout,
 * pay and exit arrive only through the OnSDKListener registered in init, so that init has to run
 * before those outcomes can reach native. Other calls register their own listeners. Every outcome
 * is packed into a map holding a "msgkey" event name and a code, turned into a string by
 * NativeManager and passed to NativeManager.sendMessage.
 */
package com.jalsania.wrap;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.jalsania.bridge.NativeManager;
import com.garvobex.onesdk.common.utils.ManifestUtil;
import com.garvobex.onesdk.common.utils.NetworkUtil;
import com.garvobex.onesdk.common.utils.SplashUtil;
import com.garvobex.onesdk.frame.eneity.sdk.GameRoleInfo;
import com.garvobex.onesdk.frame.eneity.sdk.LoginResultInfo;
import com.garvobex.onesdk.frame.eneity.sdk.SDKInitInfo;
import com.garvobex.onesdk.frame.eneity.sdk.SDKPaymentInfo;
import com.garvobex.onesdk.frame.listener.OnSDKListener;
import com.garvobex.onesdk.manager.BtOneSDKManager;
import com.garvobex.onesdk.manager.bilibili.BilibiliSdkManager;
import com.garvobex.onesdk.manager.bilibili.BilibiliShareListener;
import com.garvobex.onesdk.manager.bilibili.BilibiliTermsStatuListener;
import com.garvobex.onesdk.manager.bilibili.BilibiliUserInfoListener;
import com.garvobex.onesdk.manager.bilibili.ShareObject;
import com.garvobex.onesdk.manager.utils.PlatformUtil;
import com.garvobex.onesdk.track.SaTrackManager;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * OneSDK 与 native 桥接方法
 *
 * SDK 回调的结果（状态码及成功数据，如 sessionId）用一个 message 传回 native，
 * native 桥那边解析 message，用状态码做切换进行 UI 操作。
 *
 */
public class OneSDKWrap {
    private static final String TAG =  "OneSDKWrap";

    /**
     * Map key under which the three-argument sendResult attaches a payload; native reads it beside
     * msgkey and statusCode.
     */
    private static final String CONTENT_KEY = "content";

    /**
     * Holds the same text as the "statusCode" literal that every result map uses as its key.
     */
    private static final String RESULT_KEY = "statusCode";

    /**
     * Status sent for success, and the value onLogin and onExit compare the SDK's code against
     * before acting.
     */
    private static final int STATUS_OK = 0;

    private static final int STATUS_FAIL = -1;

    /**
     * Each KEY_* value is sent as "msgkey" so native can tell which event a message answers. For
     * example, an init callback produces msgkey "key_sdk_init".
     */
    private static final String KEY_INIT  = "key_sdk_init";

    private static final String KEY_LOGIN = "key_sdk_login";

    private static final String KEY_LOGOUT = "key_sdk_logout";

    private static final String KEY_EXIT   = "key_sdk_exit";

    private static final String KEY_PAY    = "key_sdk_pay";

    private static final String KEY_SHOW_TERMS = "key_sdk_show_terms";

    private static final String KEY_INTERCEPT_EXIT = "key_intercept_exit";

    private static final String KEY_ON_KEY_UP = "key_on_key_up";

    private static final String KEY_SDK_AUTH = "key_sdk_auth";

    private static final String KEY_SDK_AUTH_STATUS = "key_sdk_auth_status";

    /**
     * b站分享事件返回参数
     */
    private static final String  KEY_SHARE = "key_sdk_share";

    /**
     * Share outcomes sent as statusCode under KEY_SHARE: 0 success, -1 failure (including an image
     * that cannot be decoded), -2 cancelled.
     */
    private static final int STATUS_SHARE_SUCCESS = 0;

    private static final int STATUS_SHARE_FAIL = -1;

    private static final int STATUS_SHARE_CANCEL = -2;

    /**
     * 获取userInfo返回参数
     */
    private static final String KEY_USER_INFO = "key_sdk_user_info";

    private static final String KEY_SDK_FIREBASENOTIFICATION = "key_sdk_firebase_notification";

    private static final String KEY_BIND_PHONE = "key_sdk_bind_phone";

    /**
     * Entry point for Java callers. It reads "isSupportRestart" from manifest meta-data, falls
     * back to false when it is absent, and always shows the splash (isHideSplash false).
     */
    public static void init(Activity activity) {
	    boolean isSupportRestart = ManifestUtil.getBooleanMetaData(activity, "isSupportRestart", false);
	    Log.d(TAG, "isSupportRestart: " + String.valueOf(isSupportRestart));
	    init(activity, isSupportRestart, false);
	}

    /**
     * Builds the init info and registers the single listener through which the SDK reports init,
     * login, logout, pay and exit outcomes. Every later sdkLogin, sdkLogout, sdkPay or sdkExit
     * call reports back here, not to its caller.
     */
    public static void init(final Activity activity, boolean isSupportReStart, final boolean isHideSplash) {
        SDKInitInfo sdkInitInfo = getInitInfo(activity, isSupportReStart, isHideSplash);
        BtOneSDKManager.sdkInit(sdkInitInfo, new OnSDKListener() {

            // Pay and logout forward only the status code. The error message is dropped, so native
            // sees just the code.
            @Override
            public void onPay(int statusCode, String errorMessage) {
                Log.d(TAG, "onPay statusCode: " + statusCode);
                sendResult(KEY_PAY, statusCode);
            }

            @Override
            public void onLogout(int statusCode, String errorMessage) {
                Log.d(TAG, "onLogout statusCode: " + statusCode);
                sendResult(KEY_LOGOUT, statusCode);
            }

            @Override
            public void onLogin(LoginResultInfo logInfo, int statusCode) {
                Log.d(TAG, "onLogin statusCode: " + statusCode);
                // Login builds its own map instead of calling sendResult, because it needs extra
                // session fields beside msgkey and statusCode.
                Map<String, Object> loginResult = new HashMap<>();
                loginResult.put("msgkey", KEY_LOGIN);
                loginResult.put("statusCode", statusCode);
                
                // Session fields are added only on success, and logInfo is read only then. On
                // failure native gets just msgkey and statusCode.
                if (statusCode == STATUS_OK) {
                    Log.d(TAG, "onLogin sessionId: " + logInfo.btSessionId);
                    Log.d(TAG, "onLogin platformId: " + logInfo.platformId);
                    Log.d(TAG, "onLogin desc: " + logInfo.desc);
                    loginResult.put("sessionId", logInfo.btSessionId);
                    loginResult.put("platformId", logInfo.platformId);
                    loginResult.put("desc", logInfo.desc);
                }

                // A success message has five keys (msgkey, statusCode, sessionId, platformId,
                // desc). A failure message has two.
                NativeManager.sendMessage(NativeManager.convertToJsonString(loginResult));

            }

            // The init status is forwarded unchanged, so native learns whether the SDK is ready
            // through this message and not through a return value.
            @Override
            public void onInit(int status, String errorMessage) {
                Log.d(TAG, "onInit statusCode: " + status);
                sendResult(KEY_INIT, status);
			}

			// Only this callback ends the app itself and never messages native.
			@Override
            public void onExit(int status, String errorMessage) {
                Log.d(TAG, "onExit statusCode: " + status);
                // When status is not STATUS_OK nothing happens, so the game keeps running and
                // native gets no notice.
                if (status == STATUS_OK) {
                    // The SDK is destroyed before the Activity is finished, so its teardown runs
                    // while the Activity still exists.
                    BtOneSDKManager.getInstance().sdkDestroy();
                    //finish game app;
                    Activity activity = NativeManager.getActivity();
                    activity.finish();
                }
			}
        });

    }

    /**
     * Copies the Activity as context plus the restart and splash flags into a fresh SDKInitInfo.
     * No other fields are set.
     */
    private static SDKInitInfo getInitInfo(Activity activity, boolean isSupportReStart, boolean isHideSplash) {
        SDKInitInfo sdkInitInfo = new SDKInitInfo();
        sdkInitInfo.setmCtx(activity);
        sdkInitInfo.setSupportReStart(isSupportReStart);
        sdkInitInfo.setHideSplash(isHideSplash);

        return sdkInitInfo;
	}

    /**
     * Sends a two-key message. For example, sendResult(KEY_LOGOUT, -1) sends a map with msgkey
     * "key_sdk_logout" and statusCode -1.
     */
    private static void sendResult(String msgKey, int statusCode) {
        Map<String, Object> result = new HashMap<>();
        result.put("msgkey", msgKey);
        result.put("statusCode", statusCode);
        NativeManager.sendMessage(NativeManager.convertToJsonString(result));
    }

    /**
     * Same as the two-argument form, but it also adds the payload under CONTENT_KEY. getUserInfo
     * uses it to return the user info string.
     */
    private static void sendResult(String msgKey, int statusCode, Object content) {
        Map<String, Object> result = new HashMap<>(4);
        result.put("msgkey", msgKey);
        result.put("statusCode", statusCode);
        result.put(CONTENT_KEY, content);
        NativeManager.sendMessage(NativeManager.convertToJsonString(result));
    }

	/**
	 * Bridge form of init. Only isHideSplash comes from the JSON. Restart support is always read
	 * from the manifest, so a restart key in the JSON has no effect.
	 */
	public static void init(String json) {
        Log.d(TAG, "init " + json);

        Activity activity = NativeManager.getActivity();
        Map<String, Object> jsonMap = NativeManager.convertToJsonMap(json);
        boolean isSupportReStart = ManifestUtil.getBooleanMetaData(activity, "isSupportRestart", false);
        // A missing "isHideSplash" key leaves the flag false. When the key is present, its value
        // must be a Boolean, or the cast throws ClassCastException.
        Object tempHideSplash = jsonMap.get("isHideSplash");
        boolean isHideSplash = false;

        if(tempHideSplash != null) {
            isHideSplash = (boolean)tempHideSplash;
        }

        
        init(activity, isSupportReStart, isHideSplash);
    }

	/**
	 * Returns right away. The login result reaches native later, through onLogin in the listener
	 * registered by init. login, logout and exit all use the json only for logging.
	 */
	public static void login(String json) {
        Log.d(TAG, "login " + json);
        BtOneSDKManager.getInstance().sdkLogin();
    }

	public static void logout(String json) {
        Log.d(TAG, "logout " + json);
        BtOneSDKManager.getInstance().sdkLogout();
    }

	public static void exit(String json) {
        Log.d(TAG, "exit " + json);
        BtOneSDKManager.getInstance().sdkExit();
    }

	public static void destroy(String json) {
        Log.d(TAG, "destroy " + json);
        BtOneSDKManager.getInstance().sdkDestroy();
    }

    /**
     * Required keys: roleId, callBackStr, money, payType, moreCharge, productName, rate, gameGold,
     * goodsId, outOrderNo and coinsAmount. If an int key is missing, unboxing throws
     * NullPointerException. If it is not an Integer, the cast throws ClassCastException.
     */
    private static SDKPaymentInfo getPaymentInfo(Map<String, Object> jsonMap) {
        SDKPaymentInfo paymentInfo = new SDKPaymentInfo();
        String roleId       = (String)jsonMap.get("roleId");
        String callBackStr  = (String)jsonMap.get("callBackStr");
        // money passes through String.valueOf, so either a number or a numeric string is accepted.
        // For example, 6 becomes "6" and then 6.0. A missing key becomes "null" and throws
        // NumberFormatException.
        double money        = Double.parseDouble(String.valueOf(jsonMap.get("money")));
        int payType         = (int)jsonMap.get("payType");
        int moreCharge      = (int)jsonMap.get("moreCharge");
        String productName  = (String)jsonMap.get("productName");
        int rate            = (int)jsonMap.get("rate");
        String gameGold     = (String)jsonMap.get("gameGold");
        String goodsId      = (String)jsonMap.get("goodsId");
        String outOrderNo   = (String)jsonMap.get("outOrderNo");
        int coinsAmount     = (int)jsonMap.get("coinsAmount");

        paymentInfo.setRoleId(roleId);
        paymentInfo.setCallBackStr(callBackStr);
        paymentInfo.setMoney(money);
        paymentInfo.setPayType(payType);
        paymentInfo.setMoreCharge(moreCharge);
        paymentInfo.setProductName(productName);
        paymentInfo.setRate(rate);
        paymentInfo.setGameGold(gameGold);
        paymentInfo.setGoodsId(goodsId);
        paymentInfo.setOutOrderNo(outOrderNo);
        paymentInfo.setCoinsAmount(coinsAmount);

        // Three optional keys follow. platformGoodsId and zoneId are set only when present, while
        // a missing exStr is replaced by an empty string.
        Object platformGoodsId = jsonMap.get("platformGoodsId");
        Object exStr = jsonMap.get("exStr");
        Object zoneId = jsonMap.get("zoneId");

        if (platformGoodsId != null) {
            paymentInfo.setPlatformGoodsId((String)platformGoodsId);
        }

        if (exStr != null) {
            paymentInfo.setExStr((String)exStr);
        } else {
            paymentInfo.setExStr("");
        }

        if (zoneId != null) {
            paymentInfo.setZoneId((String)zoneId);
        }

        return paymentInfo;
    }

    /**
     * Returns role info for a payment only when all nine keys that getGameRoleInfo needs are
     * present. Otherwise it returns null, and pay then uses the overload without a role.
     */
    public static GameRoleInfo getPayRoleInfo(Map<String, Object> jsonMap) {
        Object roleId = jsonMap.get("roleId");
        Object roleName = jsonMap.get("roleName");
        Object serverId = jsonMap.get("serverId");
        Object serverName = jsonMap.get("serverName");
        Object roleLevel = jsonMap.get("roleLevel");
        Object roleCTime = jsonMap.get("roleCTime");
        Object loginTime = jsonMap.get("loginTime");
        Object lastLogoutTime = jsonMap.get("lastLogoutTime");
        Object registerTime = jsonMap.get("registerTime");

        GameRoleInfo gameRoleInfo = null;
        // This check covers exactly the keys that getGameRoleInfo reads without a null check.
        // Because of it, a partial role never reaches the casts there, and a missing key just
        // means the role is left out.
        if (roleId != null && roleName != null && serverId != null && serverName != null 
            && roleLevel != null && roleCTime != null && loginTime != null && lastLogoutTime != null
            && registerTime != null) {
            gameRoleInfo = getGameRoleInfo(jsonMap);
            // Type 4 marks role info sent with a payment. createRole, enterGame and upgradeRole
            // use types 1, 2 and 3.
            gameRoleInfo.setType(4);
        }

        return gameRoleInfo;
    }

	/**
	 * The payment result does not come back here. It arrives through onPay in the listener
	 * registered by init.
	 */
	public static void pay(String json) {
        Log.d(TAG, "pay " + json);
        Map<String, Object> jsonMap = NativeManager.convertToJsonMap(json);
        SDKPaymentInfo paymentInfo = getPaymentInfo(jsonMap);
        
        // The payment info is built first, so a bad required payment key throws before role
        // parsing starts.
        GameRoleInfo gameRoleInfo = getPayRoleInfo(jsonMap);

        if(gameRoleInfo == null) {
            BtOneSDKManager.getInstance().sdkPay(paymentInfo);
        } else {
            BtOneSDKManager.getInstance().sdkPay(paymentInfo, gameRoleInfo);
        }
    }

	/**
	 * Passes on the SDK's code unchanged. The json is used only for logging.
	 */
	public static int checkSdkInit(String json) {
        Log.d(TAG, "checkSdkInit " + json);
        int result = BtOneSDKManager.getInstance().checkSdkInit();
        Log.d(TAG, "checkSdkInit - result: " + result);
		return result;
	}

    /**
     * Builds role info from a map that must hold roleId, roleName, roleLevel, serverId,
     * serverName, roleCTime, loginTime, lastLogoutTime and registerTime. Each later field is set
     * only when its key exists, so absent ones keep GameRoleInfo's own defaults.
     */
    private static GameRoleInfo getGameRoleInfo(Map<String, Object> jsonMap) {
        GameRoleInfo gameRoleInfo = new GameRoleInfo();
        String roleId = (String)jsonMap.get("roleId");
        String roleName = (String)jsonMap.get("roleName");
        int roleLevel = (int)jsonMap.get("roleLevel");
        String serverId = (String)jsonMap.get("serverId");
        String serverName = (String)jsonMap.get("serverName");
        // roleCTime and registerTime go through String.valueOf and Long.parseLong, so 123 and
        // "123" both become 123L. Text that is not an integer, such as "1.5", throws
        // NumberFormatException.
        long roleCTime = Long.parseLong(String.valueOf(jsonMap.get("roleCTime")));
        String loginTime = (String)jsonMap.get("loginTime");
        String lastLogoutTime = (String)jsonMap.get("lastLogoutTime");
        long registerTime = Long.parseLong(String.valueOf(jsonMap.get("registerTime")));

        gameRoleInfo.setRoleId(roleId);
        gameRoleInfo.setRoleName(roleName);
        gameRoleInfo.setRoleLevel(roleLevel);
        gameRoleInfo.setServerId(serverId);
        gameRoleInfo.setServerName(serverName);
        gameRoleInfo.setRoleCTime(roleCTime);
        gameRoleInfo.setLoginTime(loginTime);
        gameRoleInfo.setLastLogoutTime(lastLogoutTime);
        gameRoleInfo.setRegisterTime(registerTime);

        // Every key from here on is optional.
        Object vipLevel = jsonMap.get("vipLevel");
        Object logoutTime = jsonMap.get("logoutTime");
        Object onlineTime = jsonMap.get("onlineTime");
        Object roleExp = jsonMap.get("roleExp");
        Object expGain = jsonMap.get("expGain");
        Object scene = jsonMap.get("scene");
        Object lastOperation = jsonMap.get("lastOperation");
        Object roleLevelMTime = jsonMap.get("roleLevelMTime");
        Object power = jsonMap.get("power");
        Object gameRoleBalance = jsonMap.get("gameRoleBalance");
        Object guildId = jsonMap.get("guildId");
        Object guildName = jsonMap.get("guildName");
        Object guildLevel = jsonMap.get("guildLevel");
        Object guildLeader = jsonMap.get("guildLeader");
        
        // Even optional fields are cast strictly. vipLevel and guildLevel must be Integers and the
        // text fields must be Strings. The long fields accept any value whose text is an integer.
        if (vipLevel != null) {
            gameRoleInfo.setVipLevel((int)vipLevel);
        }

        if (logoutTime != null) {
            gameRoleInfo.setLogoutTime((String)logoutTime);
        }

        if (onlineTime != null) {
            gameRoleInfo.setOnlineTime((String)onlineTime);
        }

        if (roleExp != null) {
            gameRoleInfo.setRoleExp(Long.parseLong(String.valueOf(roleExp)));
        }
        
        if (expGain != null) {
            gameRoleInfo.setExpGain(Long.parseLong(String.valueOf(expGain)));
        }

        if (scene != null) {
            gameRoleInfo.setScene((String)scene);
        }

        if (lastOperation != null) {
            gameRoleInfo.setLastOperation((String)lastOperation);
        }
        
        if (roleLevelMTime != null) {
            gameRoleInfo.setRoleLevelMTime(Long.parseLong(String.valueOf(roleLevelMTime)));    
        }

        if (power != null) {
            gameRoleInfo.setPower(Long.parseLong(String.valueOf(power)));
        }

        if (gameRoleBalance != null) {
            gameRoleInfo.setGameRoleBalance((String)gameRoleBalance);
        }
        
        if (guildId != null) {
            gameRoleInfo.setGuildId((String)guildId);
        }

        if (guildName != null) {
            gameRoleInfo.setGuildName((String)guildName);
        }

        if (guildLevel != null) {
            gameRoleInfo.setGuildLevel((int)guildLevel);
        }

        if (guildLeader != null) {
            gameRoleInfo.setGuildLeader((String)guildLeader);
        }

		return gameRoleInfo;
	}

	/**
	 * Each of the three role events parses the same map and differs only in the type stamped on it
	 * (1, 2 or 3) and in the manager method it calls.
	 */
	public static void createRole(String json) {
        Log.d(TAG, "createRole " + json);
        Map<String, Object> jsonMap = NativeManager.convertToJsonMap(json);
        GameRoleInfo gameRoleInfo = getGameRoleInfo(jsonMap);
        gameRoleInfo.setType(1);
		BtOneSDKManager.getInstance().createRole(gameRoleInfo);
	}

	public static void enterGame(String json) {
        Log.d(TAG, "enterGame " + json);
        Map<String, Object> jsonMap = NativeManager.convertToJsonMap(json);
        GameRoleInfo gameRoleInfo = getGameRoleInfo(jsonMap);
        gameRoleInfo.setType(2);
		BtOneSDKManager.getInstance().enterGame(gameRoleInfo);
	}

	public static void upgradeRole(String json) {
        Log.d(TAG, "upgradeRole " + json);
        Map<String, Object> jsonMap = NativeManager.convertToJsonMap(json);
        GameRoleInfo gameRoleInfo = getGameRoleInfo(jsonMap);
        gameRoleInfo.setType(3);
		BtOneSDKManager.getInstance().upgradRole(gameRoleInfo);
    }

	/**
	 * Asks PlatformUtil with the NativeManager context. The json is used only for logging.
	 */
	public static boolean isShowUserCenterButton(String json) {
        Log.d(TAG, "isShowUserCenterButton " + json);
        boolean result = PlatformUtil.isShowUserCenterButton(NativeManager.getContext());
        Log.d(TAG, "isShowUserCenterButton - result: " + (result ? "true" : "false"));
        return result;
    }

	public static void showUserCenter(String json) {
        Log.d(TAG, "showUserCenter " + json);
		BtOneSDKManager.getInstance().showUserCenter();
    }

	public static void showBBSpage(String json) {
        Log.d(TAG, "showBBSpage " + json);
		BtOneSDKManager.getInstance().showBBSpage();
    }

	/**
	 * Both "url" and "isUserBrowser" are required. A missing "isUserBrowser" makes unboxing throw
	 * NullPointerException.
	 */
	public static void showWebBrowser(String json) {
        Log.d(TAG, "showWebBrowser " + json);
		Activity activity = NativeManager.getActivity();
        Map<String, Object> jsonMap = NativeManager.convertToJsonMap(json);
        String url = (String)jsonMap.get("url");
        boolean isUserBrowser = (boolean)jsonMap.get("isUserBrowser");

		BtOneSDKManager.getInstance().showWebBrowser(activity, url, isUserBrowser);
    }

	/**
	 * The device strings are returned to native as the SDK gives them. They are only logged in
	 * between.
	 */
	public static String getDevJson(String json) {
        Log.d(TAG, "getDevJson " + json);
        String result = BtOneSDKManager.getInstance().getDevJson();
        Log.d(TAG, "getDevJson result: " + result);
        return result;
    }

	public static String getDeviceProperties(String json) {
        Log.d(TAG, "getDeviceProperties " + json);
        String result = BtOneSDKManager.getInstance().getDeviceProperties();
        Log.d(TAG, "getDeviceProperties result: " + result);
        return result;
    }

	/**
	 * Returns the network type name that NetworkUtil gives for the current context.
	 */
	public static String getNetworkInfo(String json) {
        Log.d(TAG, "getNetworkInfo " + json);
        String result = NetworkUtil.getNetworkTypeName(NativeManager.getContext());
        Log.d(TAG, "getNetworkInfo - result: " + result);
        return result;
    }

    /**
     * These three getters read int manifest meta-data under fixed keys. getGameId alone converts
     * the value to a String before returning it.
     */
    public static int getPlatformId(String json) {
        Log.d(TAG, "getPlatformId " + json);
        int result = ManifestUtil.getIntMetaData(NativeManager.getContext(), "btplatformId");
        Log.d(TAG, "getPlatformId - result: " + result);
        return result;
    }

    public static String getGameId(String json) {
        Log.d(TAG, "getGameId " + json);
        int gameId = ManifestUtil.getIntMetaData(NativeManager.getContext(), "garvobexId");
        Log.d(TAG, "getGameId - result: " + gameId);
        return String.valueOf(gameId);
    }

    public static int getRunningType(String json) {
        Log.d(TAG, "getRunningType " + json);
        int result = ManifestUtil.getIntMetaData(NativeManager.getContext(), "debugconfig");
        Log.d(TAG, "getRunningType - result: " + result);
        return result;
    }

    /**
     * eventId and properties must be Strings, and isFlush must be a Boolean that is present. All
     * three pass straight to SaTrackManager.
     */
    public static void sensorsTrack(String json) {
        Log.d(TAG, "sensorsTrack " + json);
        Map<String, Object> sensorsTrackMap = NativeManager.convertToJsonMap(json);
        String eventId = (String)sensorsTrackMap.get("eventId");
        String properties = (String)sensorsTrackMap.get("properties");
        boolean isFlush = (boolean)sensorsTrackMap.get("isFlush");

        SaTrackManager.sensorsTrack(eventId, properties, isFlush);
    }

    /**
     * Reads the manifest flag with a default of false, so an absent key turns the feature off.
     */
    public static boolean isAutomatorEnabled(String json) {
        Log.d(TAG, "isAutomatorEnable " + json);

        final String key = "bt_gautomator_enable";

        boolean result = ManifestUtil.getBooleanMetaData(NativeManager.getContext(), key, false);

        Log.d(TAG, "isAutomatorEnable - result: " + (result ? "true" : "false"));

        return result;
    }
    
    /**
     * SplashUtil gets the dialog work through runOnUiThread, which runs it on the Activity's UI
     * thread. That thread may differ from the one native calls in on.
     */
    public static void showTransition(String json) {
        Log.d(TAG, "showTransition " + json);

        final Activity activity = NativeManager.getActivity();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SplashUtil.showTransitionDialog(activity);
            }
        });
    }

    /**
     * Hiding also goes through runOnUiThread. It only needs the Activity for that, since
     * hideTransitionDialog takes no argument.
     */
    public static void hideTransition(String json) {
        Log.d(TAG, "hideTransition " + json);
        final Activity activity = NativeManager.getActivity();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SplashUtil.hideTransitionDialog();
            }
        });
    }

	public static String getCurrentUserId(String json) {
        Log.d(TAG, "getCurrentUserId " + json);
        return BtOneSDKManager.getInstance().getCurrentUserId();
    }

    /**
     * Called from Java rather than from native. It tells native that an exit was intercepted,
     * always with STATUS_OK and no payload.
     */
    public static void interceptExit() {
        sendResult(KEY_INTERCEPT_EXIT, STATUS_OK);
    }

    /**
     * Unlike sendResult, this message carries "keyCode" in place of statusCode. For example,
     * keyCode 4 gives msgkey "key_on_key_up" and keyCode 4.
     */
    public static void sendKeyUpMessage(int keyCode) {
        Map<String, Object> result = new HashMap<>(4);
        result.put("msgkey", KEY_ON_KEY_UP);
        result.put("keyCode", keyCode);
        NativeManager.sendMessage(NativeManager.convertToJsonString(result));
    }

    /**
     * Both keys are optional. When absent, the page type defaults to 0 and the url to an empty
     * string.
     */
    public static void showUi(String json) {
        Log.d(TAG, "showUi : " + json);
        Map<String, Object> jsonMap = NativeManager.convertToJsonMap(json);
        Object type = jsonMap.get("type");
        Object url = jsonMap.get("url");

        // Going through toString accepts either a number or a numeric string for type. For
        // example, 3 and "3" both give 3.
        int typeInt = type != null ? Integer.parseInt(type.toString()) : 0;
        String urlStr = url != null ? (String)url : "";

        BilibiliSdkManager.getInstance().loadCustomerServicePage(typeInt, urlStr);
    }

    public static void showAuthennticationView(String json) {
        Log.d(TAG, "showAuthennticationView " + json);
    }

    public static void bindPhone(String json) {
        Log.d(TAG, "bindPhone " + json);
    }

    public static void checkAuthennticationStatu(String json) {
        Log.d(TAG, "checkAuthennticationStatu " + json);
    }

     //bilibili adjust track
    public static void adjustTrack(String json) {
        Log.d(TAG, "adjustTrack " + json);
        // Only "eventToken" is read and passed on. It must be a String.
        Map<String, Object> parameter = NativeManager.convertToJsonMap(json);

        String eventToken = (String)parameter.get("eventToken");
        BilibiliSdkManager.getInstance().adEvent(eventToken);
    }

    /**
     * "eventValues" must arrive in the map as a JSONObject. It is turned back into text and
     * re-parsed by jsonToMap into nested maps of strings before going to firebaseEvent.
     */
    public static void firebaseTrack(String json) {
        Log.d(TAG, "firebaseTrack " + json);

        Map<String, Object> jsonMap = NativeManager.convertToJsonMap(json);
        String eventKey = (String)jsonMap.get("eventKey");
        JSONObject jsonObject= (JSONObject)jsonMap.get("eventValues");
		Map<String, Object> eventValues = jsonToMap(jsonObject.toString());

        BilibiliSdkManager.getInstance().firebaseEvent(eventKey, eventValues);
    }

    /**
     * Turns JSON text into nested HashMaps, one level per array or object. Array items are keyed
     * by index text, so "[1,{\"a\":true}]" becomes {"0":"1","1":{"a":"true"}}. Scalars are stored
     * as strings, and key order is not kept.
     */
    public static Map<String, Object> jsonToMap(String jsonStr) {
		/**
		 * 首尾空格处理
		 */
		jsonStr = jsonStr.trim();
		Map<String, Object> map = new HashMap<>();
		try {
			// The first character after trimming decides the branch: '[' is parsed as an array,
			// '{' as an object. Anything else only logs an error and returns an empty map.
			if (jsonStr.charAt(0) == '[') {
				JSONArray jsonArray = new JSONArray(jsonStr);
				//数组角标
				for (int i = 0; i < jsonArray.length(); i++) {
					// Nested arrays and objects are passed back in as text and parsed again, so
					// the depth of the result matches the input.
					Object obj = jsonArray.get(i);
					if (obj instanceof JSONArray || obj instanceof JSONObject) {
						//按类型存入map
						map.put(i + "", jsonToMap(obj.toString().trim()));
					} else {
						//按类型存入map
						map.put(i + "", jsonArray.getString(i));
					}
				}
			} else if (jsonStr.charAt(0) == '{') {
				// In objects, scalar values are stored as obj.toString().trim(). A JSON null
				// therefore becomes the string "null", and true becomes "true".
				JSONObject jsonObject = new JSONObject(jsonStr);
				//keySet  key : value
				Iterator<String> it = jsonObject.keys();
				while (it.hasNext()) {
					//单个的key
					String key = it.next();
					//k 的 value,获取
					Object obj = jsonObject.get(key);
					// Same recursion as the array branch. Nested containers become maps, and
					// everything else becomes a trimmed string.
					if (obj instanceof JSONArray || obj instanceof JSONObject) {
						//按类型添加进map
						map.put(key, jsonToMap(obj.toString().trim()));
					} else {
						//按类型添加进map
						map.put(key, obj.toString().trim());
					}
				}
			} else{
				//既不是数组也不是对象，格式错误
				Log.e("异常","json2Map: 字符串格式错误");
			}
		} catch (JSONException e) {
			// A parse failure anywhere, even inside a nested value, returns null rather than a
			// partial map. Callers should check for null.
			Log.e("异常","json2Map: ", e);
			map = null;
		}
		return map;
	}

    /**
     * The result comes back through the listener. Success sends the user info string as content
     * under STATUS_OK. Failure sends STATUS_FAIL with no content, and the failure message is
     * dropped.
     */
    public static void getUserInfo(String json) {
        Log.d(TAG, "getUserInfo " + json);
                
        BilibiliSdkManager.getInstance().getBilibiliUserInfo(new BilibiliUserInfoListener() {
            @Override
            public void onResult(String result) {
                sendResult(KEY_USER_INFO, STATUS_OK, result);
            }

            @Override
            public void onFail(String message) {
                sendResult(KEY_USER_INFO, STATUS_FAIL);
            }
        });
    }

    /**
     * Forwards eventId to adEvent, the same call adjustTrack makes with its eventToken.
     */
    public static void adEvent(String json) {
        Log.d(TAG, "adEvent " + json);

        Map<String, Object> parameter = NativeManager.convertToJsonMap(json);
        String eventId = (String)parameter.get("eventId");
        String eventValue = (String)parameter.get("eventValue");

        BilibiliSdkManager.getInstance().adEvent(eventId);
    }

    public static void share(String json) {
        Log.d(TAG, "share " + json);

        Map<String, Object> jsonMap = NativeManager.convertToJsonMap(json);
        Object title = jsonMap.get("title");
        Object img = jsonMap.get("img");
        Object url = jsonMap.get("url");
        Object content = jsonMap.get("content"); 

        //这个参数用于B站的图片分享
        Object shareType = jsonMap.get("shareType");

        // The four text fields default to an empty string when absent, so the ShareObject never
        // gets a null title, image, url or content.
        String titleStr = "";
        if(title != null) {
            titleStr = (String)title;
        }

        String imgStr = "";
        if(img != null) {
            imgStr = (String)img;
        }
        
        String urlStr = "";
        if(url != null) {
            urlStr = (String)url;
        }

        String contentStr = "";
        if(content != null) {
            contentStr = (String)content;
        }

        // shareType goes through String.valueOf, so either 2 or "2" gives 2. When absent it is 0,
        // which skips the image-file branch.
        int shareTypeInt = 0;
        if(shareType != null) {
            String shareTypeStr = String.valueOf(shareType);
            shareTypeInt = Integer.parseInt(shareTypeStr);
        }

        // For every share type, the img text is also set as the images field. Only type 2 adds the
        // decoded bytes on top.
        ShareObject shareObject = new ShareObject();
        shareObject.setTitle(titleStr);
        shareObject.setContent(contentStr);
        shareObject.setUrl(urlStr);
        shareObject.setImages(imgStr);
        shareObject.setShareType(shareTypeInt);

        //img 是文件路径，直接解析文件
        if(shareTypeInt == 2) {
            // decodeFile returns null for a missing or undecodable file, and the share then fails.
            // PNG is lossless, so the quality of 100 has no effect on the output.
            Bitmap  bitmap = BitmapFactory.decodeFile(imgStr);
            if (bitmap == null) {
                sendResult(KEY_SHARE, STATUS_SHARE_FAIL);
                return;
            }
            // The decoded bitmap is re-encoded as PNG into memory, and the byte array is attached
            // as the share image.
            ByteArrayOutputStream baos = new ByteArrayOutputStream();//输出流
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);//压缩位图
            byte[]  byteImage = baos.toByteArray();//创建分配字节数组

            shareObject.setShareImage(byteImage);
        }

        // Each share outcome maps to one of the three share codes under KEY_SHARE. The platform
        // and error text are not forwarded.
        BilibiliSdkManager.getInstance().bilibiliShare(shareObject, new BilibiliShareListener() {
            @Override
            public void onShareSuccess(String platform) {
                sendResult(KEY_SHARE, STATUS_SHARE_SUCCESS);
            }

            @Override
            public void onShareCancel(String platform) {
                sendResult(KEY_SHARE, STATUS_SHARE_CANCEL);
            }

            @Override
            public void onShareError(String content) {
                sendResult(KEY_SHARE, STATUS_SHARE_FAIL);
            }
        });
    }

    /**
     * Returns the UDID string that the SDK manager gives. The json is not used.
     */
    public static String getUdid(String json) {
        return BilibiliSdkManager.getInstance()
                        .getBilibiliUDID();
    }

    /**
     * The terms status from the listener is passed on as the statusCode under KEY_SHOW_TERMS
     * without being changed. Its meaning therefore comes from the SDK, not from this class's
     * status constants.
     */
    public static void showGameTerms(String json) {
        BilibiliSdkManager.getInstance().showGameTerms(new BilibiliTermsStatuListener() {
            @Override
            public void getTermsStatu(int statu) {
                 sendResult(KEY_SHOW_TERMS, statu);
            }
        });
    }
}
