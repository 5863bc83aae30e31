/*
 * Describes one monitoring event that is both stored as an ORMLite row and serialised by Gson for
 * upload. Instances are made through Builder, which turns socket or patch data into a JSON string
 * held in the content field. The constructor fixes name and type and assigns a time that strictly
 * increases within the process, and that time is the row id used for insert and delete.
 */
package com.jalsania.yunwei.netkite.qiniu.httpmonitors.been;

import android.text.TextUtils;

import com.jalsania.yunwei.netkite.util.NetkiteLog;
import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;

public class QiniuEventData {
    
    public final static String AUTO_CAPTURED = "auto_captured";
    public final static String MONITOR = "monitor";
    @Expose
    @DatabaseField
    private String name;
    @Expose
    @DatabaseField
    private String type;
    /**
     * The creation time in milliseconds doubles as the primary key. An event built in the same
     * millisecond as the one before takes the next millisecond, so each has its own id.
     */
    @Expose
    @DatabaseField(id = true)
    private long time;
    @Expose
    @DatabaseField
    private String app_version;
    @Expose
    @DatabaseField
    private String sdk_version;
    @Expose
    @DatabaseField
    private String tag;
    /**
     * Stored in the sdk_imei column but written to JSON as sdk_id.
     */
    @Expose
    @SerializedName("sdk_id")
    @DatabaseField
    private String sdk_imei;
    /**
     * Holds the JSON text of the socket or patch data and is written to JSON as content.
     */
    @Expose
    @SerializedName("content")
    @DatabaseField
    private String qiNiuData;

    /**
     * Last time handed out to any event, read and written only under the class lock in the
     * constructor.
     */
    private static long lastTime;
    
    /**
     * A no-argument constructor, which ORMLite needs to build objects from query results.
     */
    private QiniuEventData() {
    }
    
    private QiniuEventData(Builder builder) {
        this.name = MONITOR;
        this.type = AUTO_CAPTURED;
        synchronized (QiniuEventData.class) {
            // If lastTime is 1000 and the clock still reads 1000, time becomes 1001; if the clock
            // reads 1500, time is 1500. The lock stops two threads from taking the same value.
            this.time = lastTime = Math.max(System.currentTimeMillis(), lastTime + 1);
        }
        this.app_version = builder.app_version;
        this.sdk_version = builder.sdk_version;
        this.tag = builder.tag;
        this.sdk_imei = builder.sdk_imei;
        
        // Socket data wins when both were set; with neither, qiNiuData stays null.
        if (!TextUtils.isEmpty(builder.qiNiuSocketData)) {
            qiNiuData = builder.qiNiuSocketData;
            
        } else if (!TextUtils.isEmpty(builder.qiNiuPatchData)) {
            qiNiuData = builder.qiNiuPatchData;
        }
    }
    
    
    public String getSdk_imei() {
        return sdk_imei;
    }
    
    public void setSdk_imei(String sdk_imei) {
        this.sdk_imei = sdk_imei;
    }
    
    public String getQiNiuData() {
        return qiNiuData;
    }
    
    public void setQiNiuData(String qiNiuData) {
        this.qiNiuData = qiNiuData;
    }
    
    public String getName() {
        return name;
    }
    
    public void setName(String name) {
        this.name = name;
    }
    
    public String getType() {
        return type;
    }
    
    public void setType(String type) {
        this.type = type;
    }
    
    public long getTime() {
        return time;
    }
    
    /**
     * Changing time changes the row id that delete and createIfNotExists look up.
     */
    public void setTime(long time) {
        this.time = time;
    }
    
    public String getApp_version() {
        return app_version;
    }
    
    public void setApp_version(String app_version) {
        this.app_version = app_version;
    }
    
    public String getSdk_version() {
        return sdk_version;
    }
    
    public void setSdk_version(String sdk_version) {
        this.sdk_version = sdk_version;
    }
    
    public String getTag() {
        return tag;
    }
    
    public void setTag(String tag) {
        this.tag = tag;
    }
    
    public static final class Builder {
        /**
         * Defaults that apply when app_version or sdk_version is never called.
         */
        private String app_version = "1.0.5";
        private String sdk_version = "1.0.5";
        private String tag;
        private String sdk_imei;
        /**
         * platform is not copied into the event; it is written into the socket or patch object
         * before that object is serialised.
         */
        private String platform = "Android";
        private String qiNiuSocketData;
        private String qiNiuPatchData;
        
        public Builder() {
        }
        
        public Builder sdk_imei(String sdk_imei) {
            this.sdk_imei = sdk_imei;
            return this;
        }
        
        public Builder app_version(String app_version) {
            this.app_version = app_version;
            return this;
        }
        
        public Builder sdk_version(String sdk_version) {
            this.sdk_version = sdk_version;
            return this;
        }
        
        public Builder tag(String tag) {
            this.tag = tag;
            return this;
        }
        
        /**
         * Sets the platform on the caller's object, then stores its JSON; calling this again
         * replaces the earlier JSON.
         */
        public Builder socketData(QiniuSocketData socketData) {
            socketData.setPlatform(platform);
            
            // A new default Gson writes every non-null instance field of the object, not only
            // @Expose ones.
            this.qiNiuSocketData = new Gson().toJson(socketData);
            String format = String.format("Track socketData : < %s >", this.qiNiuSocketData);
            NetkiteLog.d(format);
            
            return this;
        }
        
        public Builder patchData(QiniuPatchData patchData) {
            
            patchData.setPlatform(platform);
            
            this.qiNiuPatchData = new Gson().toJson(patchData);
            String format = String.format("Track patchData : < %s >", this.qiNiuPatchData);
            NetkiteLog.d(format);
            
            return this;
        }
        
        
        /**
         * Each build makes a new event with a new time, so building twice from one Builder gives
         * two separate rows.
         */
        public QiniuEventData build() {
            return new QiniuEventData(this);
        }
    }
}
