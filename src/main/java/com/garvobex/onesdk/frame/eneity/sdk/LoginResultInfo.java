package com.garvobex.onesdk.frame.eneity.sdk;

/**
 * What the game gets on login: the session (channel token), the platform id and the user id.
 */
public class LoginResultInfo {
    public String btSessionId;
    public int platformId;
    public String desc;
}
