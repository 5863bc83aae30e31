package com.garvobex.onesdk.manager.utils;

import android.content.Context;

import com.garvobex.onesdk.common.utils.ManifestUtil;

/**
 * Platform switches read from the manifest.
 */
public class PlatformUtil {

    /**
     * Whether the game shows a user center button: boolean meta-data bt_show_user_center, false
     * when absent.
     */
    public static boolean isShowUserCenterButton(Context context) {
        return ManifestUtil.getBooleanMetaData(context, "bt_show_user_center", false);
    }
}
