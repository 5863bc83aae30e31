/*
 * Forwards app events to SaTrackManager.saTrackEvent after checking a manifest switch, and always
 * sets realTime to true. All four submitBaseEventData overloads go through handleNormalEvent and
 * pass null for the columns they lack. submitThirdLoginEvent builds its own two-key map. Both
 * paths leave out null or empty values instead of sending blank properties.
 */
package com.garvobex.onesdk.track;

import android.text.TextUtils;

import com.garvobex.onesdk.common.utils.ContextUtil2;
import com.garvobex.onesdk.common.utils.ManifestUtil;

import java.util.HashMap;
import java.util.Map;

public class BtDataSdkManager {

    private static BtDataSdkManager instance;

    private BtDataSdkManager() {
    }

    public static BtDataSdkManager getInstance() {
        if (instance == null) {
            instance = new BtDataSdkManager();
        }
        return instance;
    }

    public void submitBaseEventData(String eventId) {
        handleNormalEvent(eventId, null, null, null);
    }

    public void submitBaseEventData(String eventId, String colA) {
        handleNormalEvent(eventId, colA, null, null);
    }

    public void submitBaseEventData(String eventId, String colA, String colB) {
        handleNormalEvent(eventId, colA, colB, null);
    }

    public void submitBaseEventData(String eventId, String colA, String colB, String colC) {
        handleNormalEvent(eventId, colA, colB, colC);
    }

    /**
     * Only non-empty columns become properties, under colA, colB and colC. For example ("e", "x",
     * "", null) sends {colA=x}. When every column is empty the map stays empty, and saTrackEvent
     * then tracks the event with no properties.
     */
    private void handleNormalEvent(String eventId, String colA, String colB, String colC) {
        if (isUploadData()) {
            Map<String, String> data = new HashMap<>();
            if (!TextUtils.isEmpty(colA))
                data.put("colA", colA);
            if (!TextUtils.isEmpty(colB))
                data.put("colB", colB);
            if (!TextUtils.isEmpty(colC))
                data.put("colC", colC);
            SaTrackManager.getInstance().saTrackEvent(eventId, data, true);
        }
    }

    public void submitThirdLoginEvent(String eventId, String loginPlatform, String loginResult) {
        if (isUploadData()) {
            Map<String, String> data = new HashMap<>();
            if (!TextUtils.isEmpty(loginPlatform))
                data.put("login_platform", loginPlatform);
            if (!TextUtils.isEmpty(loginResult))
                data.put("login_result", loginResult);
            SaTrackManager.getInstance().saTrackEvent(eventId, data, true);
        }
    }

    /**
     * The switch is read again for every event and never cached. The lookup of the manifest
     * boolean "bt_upload_data" passes true as its last argument.
     */
    private boolean isUploadData() {
        return ManifestUtil.getBooleanMetaData(ContextUtil2.getInstance().getContext(), "bt_upload_data", true);
    }
}
