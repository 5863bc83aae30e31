package com.garvobex.onesdk.frame.eneity.sdk;

import android.app.Activity;

/**
 * Init settings: the game activity, whether a logout restarts the game, whether the splash is
 * left out.
 */
public class SDKInitInfo {
    private Activity mCtx;
    private boolean supportReStart;
    private boolean hideSplash;

    public Activity getmCtx() { return mCtx; }

    public void setmCtx(Activity mCtx) { this.mCtx = mCtx; }

    public boolean isSupportReStart() { return supportReStart; }

    public void setSupportReStart(boolean supportReStart) { this.supportReStart = supportReStart; }

    public boolean isHideSplash() { return hideSplash; }

    public void setHideSplash(boolean hideSplash) { this.hideSplash = hideSplash; }
}
