package com.garvobex.onesdk.frame.eneity.nettask;

/**
 * A channel login result: the channel's token and user id.
 */
public class SdkLoginCallBack {
    public String token;
    public String userId;
}
