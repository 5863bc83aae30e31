/*
 * Plain data holder for one crash report: nine private fields, each with a getter that returns it
 * and a setter that replaces it, with no checks or conversion in either direction. Because the
 * JSON keys come from the field names, renaming a field changes the stored and uploaded key.
 */
package com.garvobex.crash.library.entity;

/**
 * One crash record, kept as JSON (Gson, by field name) until it is uploaded.
 */
public class BtCrashInfo {

    private String crashId;
    private String crashTime;
    private String crashLog;
    private String crashPhoneModel;
    private String crashPhoneSysVersion;
    /**
     * The game version code is held as text, not as a number, like the other version fields here.
     */
    private String crashGameVersionCode;
    private String crashGameVersionName;
    private String crashSdkVersionCode;
    /**
     * The only numeric field, so a record that never sets it carries 0, while every String field
     * that is never set stays null.
     */
    private int crashOneId;

    public String getCrashId() {
        return crashId;
    }

    public void setCrashId(String crashId) {
        this.crashId = crashId;
    }

    public String getCrashTime() {
        return crashTime;
    }

    public void setCrashTime(String crashTime) {
        this.crashTime = crashTime;
    }

    public String getCrashLog() {
        return crashLog;
    }

    public void setCrashLog(String crashLog) {
        this.crashLog = crashLog;
    }

    public String getCrashPhoneModel() {
        return crashPhoneModel;
    }

    public void setCrashPhoneModel(String crashPhoneModel) {
        this.crashPhoneModel = crashPhoneModel;
    }

    public String getCrashPhoneSysVersion() {
        return crashPhoneSysVersion;
    }

    public void setCrashPhoneSysVersion(String crashPhoneSysVersion) {
        this.crashPhoneSysVersion = crashPhoneSysVersion;
    }

    public String getCrashGameVersionCode() {
        return crashGameVersionCode;
    }

    public void setCrashGameVersionCode(String crashGameVersionCode) {
        this.crashGameVersionCode = crashGameVersionCode;
    }

    public String getCrashGameVersionName() {
        return crashGameVersionName;
    }

    public void setCrashGameVersionName(String crashGameVersionName) {
        this.crashGameVersionName = crashGameVersionName;
    }

    public String getCrashSdkVersionCode() {
        return crashSdkVersionCode;
    }

    public void setCrashSdkVersionCode(String crashSdkVersionCode) {
        this.crashSdkVersionCode = crashSdkVersionCode;
    }

    public int getCrashOneId() {
        return crashOneId;
    }

    public void setCrashOneId(int crashOneId) {
        this.crashOneId = crashOneId;
    }
}
