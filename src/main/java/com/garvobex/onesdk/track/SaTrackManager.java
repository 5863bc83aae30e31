/*
 * Sends analytics events through SensorsDataAPI and keeps an offset between a server clock and the
 * device clock. init configures the shared SensorsDataAPI instance with a report URL from
 * getTrackUrl, then fires an asynchronous request whose reply sets timeDifference. The tracking
 * calls use the no-argument sharedInstance(), so they rely on init having run first. The instance
 * saTrackEvent methods send data without key checks and swallow exceptions. The static
 * sensorsTrack overloads go through doVerify2Track, which accepts null, a JSON string, a Map or a
 * JSONObject, and drops events whose keys isKeyValid rejects.
 */
package com.garvobex.onesdk.track;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import com.garvobex.onesdk.common.constants.RequestUrl;
import com.garvobex.onesdk.common.utils.DebugUtil;
import com.garvobex.onesdk.common.utils.LogUtil;
import com.garvobex.onesdk.common.utils.ManifestUtil;
import com.garvobex.onesdk.common.utils.OkHttpUtil;
import com.garvobex.onesdk.common.utils.RegularUtil;
import com.garvobex.onesdk.common.utils.ResourceUtil;
import com.garvobex.sensor.analytics.SensorsDataAPI;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class SaTrackManager {

    private static SaTrackManager instance = null;
    /**
     * Milliseconds to add to the device clock to reach the server clock. It stays 0 until a
     * correctionTime reply parses, and a failed later reply leaves the last value in place.
     */
    private long timeDifference = 0;

    private SaTrackManager() {
    }

    public static SaTrackManager getInstance() {
        if (instance == null) {
            instance = new SaTrackManager();
        }
        return instance;
    }

    /**
     * The time request is asynchronous, so events tracked right after init returns may still see a
     * timeDifference of 0.
     */
    public void init(Context context) {
        // 初始化埋点
        initSensorsDataAPI(context);
        // 矫正服务器时间
        correctionTime(context);
    }

    public long getTimeDifference() {
        return timeDifference;
    }

    /**
     * Posts an empty text body to the raw "sdkSaServerUrl" value plus "/getServerTime/java". It
     * does not use the debug-config host chosen in getTrackUrl, so a "-1" manifest value gives no
     * URL, and the time is not corrected.
     */
    private void correctionTime(final Context context) {
        String serverUrl = ManifestUtil.getMetaData(context, "sdkSaServerUrl");
        HttpUrl url = HttpUrl.parse(serverUrl + "/getServerTime/java");
        LogUtil.d("correctionTime url = " + url);
        // HttpUrl.parse returns null for text that is not a valid http or https URL, and in that
        // case no request is made.
        if (url == null) {
            return;
        }
        MediaType mediaType = MediaType.parse("text/plain; charset=utf-8");
        RequestBody body = RequestBody.create(mediaType, "");
        // The Connection: close header asks for the socket to be closed after the reply rather
        // than kept in the client's pool.
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .header("Connection", "close")
                .build();

        OkHttpUtil.getInstance(context).getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtil.d("correctionTime  okHttp onFailure = " + e.getLocalizedMessage());
            }

            @Override
            public void onResponse(Call call, Response response) {
                if (response.isSuccessful()) {
                    if (null == response.body()) {
                        LogUtil.d("correctionTime response.body is null");
                    } else {
                        try {
                            // The body must match this pattern down to milliseconds and is read as
                            // GMT+8. For example, if the parsed server time is 1500 ms later than
                            // System.currentTimeMillis() at that moment, timeDifference becomes
                            // 1500.
                            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss SSS");
                            dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+8"));
                            Date serverDate = dateFormat.parse(response.body().string());
                            timeDifference = serverDate.getTime() - System.currentTimeMillis();
                            LogUtil.d("logTime timeDifference = " + timeDifference);
                        } catch (IOException | ParseException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    LogUtil.d("correctionTime response is failed");
                }
                // The response is closed on every path, including a failed status and an empty
                // body, so the connection is released.
                response.close();
            }
        });
    }

    /**
     * Chooses the base host from DebugUtil's debug config, then appends "/pushData/mobile/" and
     * the integer manifest value "garvobexId". Config 1 ignores the manifest and uses the
     * "url_local_host" string resource, or RequestUrl.TRACK_LOCAL if that resource is missing.
     * Config 2 and every other value keep the manifest "sdkSaServerUrl" unless it is "-1"; then
     * they use the "url_dev_host" or "url_release_host" resource. Example: manifest value S,
     * config 0 and id 7 give S/pushData/mobile/7.
     */
    private String getTrackUrl(Context context) {
        // 获取埋点服务器地址
        String sa_server_Url = ManifestUtil.getMetaData(context, "sdkSaServerUrl");
        // The manifest value "-1" means no report host was given there. getMetaData must not
        // return null, because equals is called on its result.
        boolean isSetParam = sa_server_Url.equals("-1");
        switch (DebugUtil.getInstance().getDebugConfig()) {
            case 1:
                // 本地调试
                try {
                    sa_server_Url = context.getResources().getString(ResourceUtil.getStringId(context, "url_local_host"));
                } catch (Resources.NotFoundException e) {
                    //未找到服务器地址配置信息，使用默认的
                    sa_server_Url = RequestUrl.TRACK_LOCAL;
                }
                break;
            case 2:
                if (isSetParam) {
                    //没有从AndroidManifest.xml中读取埋点地址
                    sa_server_Url = "http://10.17.1.180"; // 内网测试
                    // The hard-coded host is assigned before this lookup, so it survives when the
                    // resource is missing and the exception is swallowed. The default branch below
                    // uses the same order.
                    try {
                        sa_server_Url = context.getResources().getString(ResourceUtil.getStringId(context, "url_dev_host"));
                    } catch (Resources.NotFoundException e) {
                        //未找到服务器地址配置信息，使用默认的
                    }
                }
                break;
            default:
                if (isSetParam) {
                    //没有从AndroidManifest.xml中读取埋点地址
                    sa_server_Url = "http://track.example"; // 线上配置
                    try {
                        sa_server_Url = context.getResources().getString(ResourceUtil.getStringId(context, "url_release_host"));
                    } catch (Resources.NotFoundException e) {
                        //未找到应用层的服务器地址配置信息，使用默认的
                    }
                }
        }
        StringBuilder sb = new StringBuilder(sa_server_Url);
        sb.append("/pushData/mobile/");
        int id = ManifestUtil.getIntMetaData(context, "garvobexId");
        sb.append(id);
        LogUtil.p("sa_server_Url = " + sb.toString());
        return sb.toString();
    }


    // 初始化埋点
    private void initSensorsDataAPI(Context context) {
        // Registers the report URL from getTrackUrl with debug mode off. The later no-argument
        // sharedInstance() calls depend on this call having run.
        SensorsDataAPI.sharedInstance(
                context, getTrackUrl(context), "", SensorsDataAPI.DebugMode.DEBUG_OFF);
    }

    /**
     * 打点 不带参数
     *
     * @param id 事件id
     */
    public void saTrackEvent(String id, boolean realTime) {
        // Any exception from logging or tracking is printed and dropped, so a tracking failure
        // never reaches the caller.
        try {
            LogUtil.d("saEvent Id  = " + id);
            SensorsDataAPI.sharedInstance().track(id, realTime);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 打点 带data数据
     *
     * @param id 事件id
     */
    public void saTrackEvent(String id, Map<String, String> data, boolean realTime) {
        try {
            // A null or empty map is sent as a plain event with no properties. This path makes no
            // reserved-key check, unlike doVerify2Track.
            if (data == null || data.size() <= 0) {
                LogUtil.d("saEvent Id = " + id);
                SensorsDataAPI.sharedInstance().track(id, realTime);
            } else {
                LogUtil.d("saEvent Id = " + id + ",data=" + data.toString());
                SensorsDataAPI.sharedInstance().track(id, data, realTime);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void sensorsTrack(String eventName, boolean realTime) {
        doVerify2Track(eventName, null, realTime);
    }

    public static void sensorsTrack(String eventName, Map data, boolean realTime) {
        doVerify2Track(eventName, data, realTime);
    }

    public static void sensorsTrack(String eventName, String data, boolean realTime) {
        doVerify2Track(eventName, data, realTime);
    }

    public static void sensorsTrack(String eventName, JSONObject jsonObject, boolean realTime) {
        doVerify2Track(eventName, jsonObject, realTime);
    }

    /**
     * Dispatches on the runtime type of data. Null, an empty string, or any type other than
     * String, Map or JSONObject is tracked as a bare event, and the data is ignored. Events with
     * an empty name, unparsable JSON text or a rejected key are dropped after a log line and never
     * sent.
     */
    private static void doVerify2Track(String eventName, Object data, boolean realTime) {
        if (TextUtils.isEmpty(eventName)) {
            LogUtil.e("事件id为空，统计失败");
            return;
        }

        if (data == null) {
            LogUtil.p("sensorsTrack Id = " + eventName);
            SensorsDataAPI.sharedInstance().track(eventName, realTime);
        } else if (data instanceof String) {
            String d = String.valueOf(data);
            if (TextUtils.isEmpty(d)) {
                LogUtil.p("sensorsTrack Id = " + eventName);
                SensorsDataAPI.sharedInstance().track(eventName, realTime);
            } else {
                try {
                    // A string such as {"level":3} becomes a JSONObject. A JSON array or malformed
                    // text throws JSONException, which is caught below.
                    JSONObject jsonObject = new JSONObject(d);
                    //判断Key值是否符合要求
                    if (isKeyValid(eventName, jsonObject)) {
                        LogUtil.p("sensorsTrack Id = " + eventName + ", data: " + jsonObject.toString());
                        SensorsDataAPI.sharedInstance().track(eventName, jsonObject, realTime);
                    }
                } catch (Exception e) {
                    LogUtil.e("字符串格式错误, " + d);
                    e.printStackTrace();
                }
            }
        } else if (data instanceof Map) {
            // Unlike the String branch, this branch and the JSONObject branch do not catch
            // exceptions thrown by track, so they reach the caller.
            Map map = (Map) data;
            //判断Key值是否符合要求
            if (isKeyValid(eventName, map)) {
                LogUtil.p("sensorsTrack Id = " + eventName + ", data: " + map.toString());
                SensorsDataAPI.sharedInstance().track(eventName, map, realTime);
            }
        } else if (data instanceof JSONObject) {
            JSONObject jsonObject = (JSONObject) data;
            //判断Key值是否符合要求
            if (isKeyValid(eventName, jsonObject)) {
                LogUtil.p("sensorsTrack Id = " + eventName + jsonObject.toString());
                SensorsDataAPI.sharedInstance().track(eventName, jsonObject, realTime);
            }
        } else {
            LogUtil.p("sensorsTrack Id = " + eventName);
            SensorsDataAPI.sharedInstance().track(eventName, realTime);
        }
    }

    /**
     * Tests each key against one pattern of reserved names through RegularUtil.isContainStr and
     * returns false at the first key it flags. An empty map or object passes. Map keys are
     * converted with String.valueOf, so a null key is checked as "null".
     */
    private static boolean isKeyValid(String eventName, Object data) {
        if (data instanceof JSONObject) {
            JSONObject jsonObject = (JSONObject) data;
            Iterator<String> it = jsonObject.keys();
            while (it.hasNext()) {
                String key = it.next();
                if (RegularUtil.isContainStr(key, "city|country|IP|ext|province|carrier|date|datetime|distinct_id|event|eventId|events|first_id|gameVersionName|id|isFirstDay|manufacturer|model|original_id|packageName|properties|second_id|staticsSdkVersion|time|users|dataAppId|eventId|imei|imsi|logTime|platformId|terminal|topicId|topicName")) {
                    LogUtil.p("统计事件key值不合法，统计失败。eventId：" + eventName + "，包含SDK占用key：" + key);
                    return false;
                }
            }
        } else if (data instanceof Map) {
            Map map = (Map) data;
            Set<Map.Entry> entrySet = map.entrySet();
            for (Map.Entry entry : entrySet) {
                String key = String.valueOf(entry.getKey());
                if (RegularUtil.isContainStr(key, "city|country|IP|ext|province|carrier|date|datetime|distinct_id|event|eventId|events|first_id|gameVersionName|id|isFirstDay|manufacturer|model|original_id|packageName|properties|second_id|staticsSdkVersion|time|users|dataAppId|eventId|imei|imsi|logTime|platformId|terminal|topicId|topicName")) {
                    LogUtil.p("统计事件key值不合法，统计失败。eventId：" + eventName + "，包含SDK占用key：" + key);
                    return false;
                }
            }
        } else {
            LogUtil.p("统计事件key值不合法，格式错误，无法解析字段是否符合发送条件。" + data.toString());
            return false;
        }
        return true;
    }

}
