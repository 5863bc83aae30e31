package com.garvobex.sensor.analytics;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;

import com.garvobex.onesdk.common.utils.LogUtil;
import com.garvobex.onesdk.common.utils.OkHttpUtil;
import com.garvobex.onesdk.track.SaTrackManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.Map;
import java.util.UUID;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The event tracker. Each event is a JSON object POSTed to the server URL. Events tracked with
 * realTime false wait; the next real-time event sends them with itself, oldest first, as one JSON
 * array in a single request (so every request body is a JSON array and order is kept).
 * Until sharedInstance(Context, ...) has set it up with a valid URL, events are logged and dropped.
 */
public class SensorsDataAPI {

    public enum DebugMode {
        /** Events are sent quietly. */
        DEBUG_OFF
    }

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final String SP_FILE = "sensors_data";
    private static final String SP_DISTINCT_ID = "distinct_id";

    private static final SensorsDataAPI INSTANCE = new SensorsDataAPI();

    private Context mContext;
    private HttpUrl mServerUrl;
    private String mDistinctId;
    private String mVersionName;
    private JSONArray mPending = new JSONArray();

    private SensorsDataAPI() {
    }

    /**
     * Sets up the tracker and returns it. configureUrl (remote settings) is not used; callers pass "".
     */
    public static SensorsDataAPI sharedInstance(Context context, String serverUrl, String configureUrl, DebugMode debugMode) {
        Context app = context.getApplicationContext();
        SharedPreferences sp = app.getSharedPreferences(SP_FILE, Context.MODE_PRIVATE);
        String distinctId = sp.getString(SP_DISTINCT_ID, null);
        if (distinctId == null) {
            distinctId = UUID.randomUUID().toString();
            sp.edit().putString(SP_DISTINCT_ID, distinctId).apply();
        }
        String versionName = "";
        try {
            versionName = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.e("SensorsDataAPI: " + e.getMessage());
        }
        synchronized (INSTANCE) {
            INSTANCE.mContext = app;
            INSTANCE.mServerUrl = HttpUrl.parse(serverUrl);
            INSTANCE.mDistinctId = distinctId;
            INSTANCE.mVersionName = versionName;
        }
        if (INSTANCE.mServerUrl == null) {
            LogUtil.e("SensorsDataAPI: bad server url " + serverUrl + ", events are dropped");
        }
        return INSTANCE;
    }

    /**
     * The one tracker, never null.
     */
    public static SensorsDataAPI sharedInstance() {
        return INSTANCE;
    }

    /**
     * Tracks an event without properties; realTime false keeps it for the next real-time send.
     */
    public void track(String eventId, boolean realTime) {
        track(eventId, new JSONObject(), realTime);
    }

    /**
     * Tracks an event whose properties are the map's entries.
     */
    public void track(String eventId, Map<String, ?> data, boolean realTime) {
        track(eventId, data == null ? new JSONObject() : new JSONObject(data), realTime);
    }

    /**
     * Builds the event, adds it to the pending ones and, when realTime, sends them all.
     */
    public synchronized void track(String eventId, JSONObject properties, boolean realTime) {
        if (mServerUrl == null) {
            LogUtil.p("SensorsDataAPI not set up (no valid server url), event dropped: " + eventId);
            return;
        }
        JSONObject event = new JSONObject();
        try {
            event.put("eventId", eventId);
            event.put("logTime", System.currentTimeMillis() + SaTrackManager.getInstance().getTimeDifference());
            event.put("distinct_id", mDistinctId);
            event.put("model", Build.MODEL);
            event.put("manufacturer", Build.MANUFACTURER);
            event.put("packageName", mContext.getPackageName());
            event.put("gameVersionName", mVersionName);
            event.put("properties", properties == null ? new JSONObject() : properties);
        } catch (JSONException e) {
            LogUtil.e("SensorsDataAPI event " + eventId + ": " + e.getMessage());
            return;
        }
        mPending.put(event);
        if (realTime) {
            send(mPending);
            mPending = new JSONArray();
        }
    }

    private void send(final JSONArray events) {
        Request request = new Request.Builder()
                .url(mServerUrl)
                .post(RequestBody.create(JSON, events.toString()))
                .build();
        OkHttpUtil.getInstance(mContext).getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtil.e("SensorsDataAPI send failed, " + events.length() + " events lost: " + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) {
                LogUtil.d("SensorsDataAPI send " + events.length() + " events: " + response.code());
                response.close();
            }
        });
    }
}
