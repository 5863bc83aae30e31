package com.garvobex.onesdk.common.utils;

/**
 * The build's debug setting.
 */
public class DebugUtil {
    private static final DebugUtil instance = new DebugUtil();

    private DebugUtil() {
    }

    public static DebugUtil getInstance() {
        return instance;
    }

    /** The int meta-data "debugconfig" (1 local, 2 dev, other release), -1 when absent. */
    public int getDebugConfig() {
        return ManifestUtil.getIntMetaData(ContextUtil2.getInstance().getContext(), "debugconfig");
    }
}
