package com.garvobex.onesdk.common.constants;

/**
 * Server addresses used by the SDK.
 */
public class RequestUrl {
    /** Local-debug tracking host: the tracking server on this machine. */
    public static final String TRACK_LOCAL = "http://127.0.0.1:18080";
}
