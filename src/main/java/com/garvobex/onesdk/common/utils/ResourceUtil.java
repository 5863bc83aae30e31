/*
 * Maps a resource name and type to its generated id through the app's own Resources, one helper
 * per resource type.
 */
package com.garvobex.onesdk.common.utils;

import android.content.Context;

/**
 * Resource ids by name in the app's package; 0 when absent.
 */
public class ResourceUtil {
    public static int getLayoutId(Context context, String name) {
        return getResId(context, "layout", name);
    }

    public static int getId(Context context, String name) {
        return getResId(context, "id", name);
    }

    public static int getStringId(Context context, String name) {
        return getResId(context, "string", name);
    }

    /**
     * Looks the name up in this package only, e.g. getLayoutId(ctx, "main") asks for layout "main"
     * of ctx.getPackageName().
     */
    private static int getResId(Context context, String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
