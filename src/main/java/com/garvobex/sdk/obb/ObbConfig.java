/*
 * Supplies expansion-file settings to the obb package: an OBB key string, plus the main and patch
 * sizes and versions. Each value is read lazily from the app's resources by name, through
 * getIdentifier on the app's own package, and cached in a static field for the life of the
 * process. A setter overrides a value only for getters called after it. A setter that writes -1
 * makes the next getter read the resource again.
 */
package com.garvobex.sdk.obb;

import android.content.Context;
import android.text.TextUtils;

public class ObbConfig {

    /**
     * OBB KEY
     */
    private static String sObbKey;

    /**
     * The key is cached only once it is non-empty. A missing "obb_key" resource yields identifier
     * 0, and getString then throws Resources.NotFoundException.
     */
    static String getObbKey(Context context) {
        if (TextUtils.isEmpty(sObbKey)) {
            sObbKey = context.getString(context.getResources().getIdentifier("obb_key", "string", context.getPackageName()));
        }
        return sObbKey;
    }

    /*****************   对外方法   *******************/

    private static int mainSize = -1;
    /**
     * Like mainSize, -1 means "not loaded yet", so a resource whose value is -1 is looked up again
     * on every call.
     */
    private static int patchSize = -1;
    private static int mainVersion = -1;
    private static int patchVersion = -1;

    public static void setMainSize(int size) {
        mainSize = size;
    }

    public static void setPatchSize(int size) {
        patchSize = size;
    }

    public static void setMainVersion(int version) {
        mainVersion = version;
    }

    public static void setPatchVersion(int version) {
        patchVersion = version;
    }

    public static int getMainSize(Context context) {
        if (mainSize == -1) {
            mainSize = context.getResources().getInteger(context.getResources().getIdentifier("obb_main_size", "integer", context.getPackageName()));
        }
        return mainSize;
    }

    public static int getPatchSize(Context context) {
        if (patchSize == -1) {
            patchSize = context.getResources().getInteger(context.getResources().getIdentifier("obb_patch_size", "integer", context.getPackageName()));
        }
        return patchSize;
    }

    public static int getMainVersion(Context context) {
        if (mainVersion == -1) {
            mainVersion = context.getResources().getInteger(context.getResources().getIdentifier("obb_main_version", "integer", context.getPackageName()));
        }
        return mainVersion;
    }

    public static int getPatchVersion(Context context) {
        if (patchVersion == -1) {
            patchVersion = context.getResources().getInteger(context.getResources().getIdentifier("obb_patch_version", "integer", context.getPackageName()));
        }
        return patchVersion;
    }
}
