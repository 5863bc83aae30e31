package com.garvobex.seasdk.btcore.common.util;

import com.garvobex.onesdk.common.utils.ContextUtil2;
import com.garvobex.onesdk.common.utils.ManifestUtil;

/**
 * Reads the application's manifest meta-data.
 */
public class BTResourceUtil {

    /**
     * The meta-data value under key as text, null when absent. Numbers are stored as Integer, so
     * every value goes through String.valueOf.
     */
    public static String getApplicationMetaData(String key) {
        Object value = ManifestUtil.metaData(ContextUtil2.getInstance().getContext()).get(key);
        return value == null ? null : String.valueOf(value);
    }
}
