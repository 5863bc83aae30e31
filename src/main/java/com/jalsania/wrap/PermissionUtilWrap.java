package com.jalsania.wrap;

import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.jalsania.bridge.NativeManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * Runtime permissions for the game: it asks through requestPermissions and hears the result
 * (statusCode 0 granted, -1 denied, with requestCode and perms).
 */
public class PermissionUtilWrap {
    private static final String TAG = "PermissionUtilWrap";

    private static final String KEY_PERMISSIONS = "key_permissions";

    /**
     * Reads requestCode (Integer) and perms (array of permission names). The results come back
     * through MainActivity's EasyPermissions callbacks.
     */
    public static void requestPermissions(String json) {
        Log.d(TAG, "requestPermissions " + json);
        Map<String, Object> jsonMap = NativeManager.convertToJsonMap(json);
        int requestCode = (Integer) jsonMap.get("requestCode");
        JSONArray permArray = (JSONArray) jsonMap.get("perms");
        String[] perms = new String[permArray.length()];
        for (int i = 0; i < perms.length; i++) {
            perms[i] = permArray.optString(i);
        }
        ActivityCompat.requestPermissions(NativeManager.getActivity(), perms, requestCode);
    }

    public static void onPermissionsUtilWrapGranted(int requestCode, List<String> perms) {
        sendResult(0, requestCode, perms);
    }

    public static void onPermissionsUtilWrapDenied(int requestCode, List<String> perms) {
        sendResult(-1, requestCode, perms);
    }

    private static void sendResult(int statusCode, int requestCode, List<String> perms) {
        Map<String, Object> result = new HashMap<>(4);
        result.put("msgkey", KEY_PERMISSIONS);
        result.put("statusCode", statusCode);
        result.put("requestCode", requestCode);
        result.put("perms", new JSONArray(perms));
        NativeManager.sendMessage(NativeManager.convertToJsonString(result));
    }
}
