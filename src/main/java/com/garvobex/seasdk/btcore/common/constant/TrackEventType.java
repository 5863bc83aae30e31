/*
 * Lists the tracking events, each with an id, a name and a description. SdkLaunchActivity sends
 * the eventId through SaTrackManager at each OBB download, validation and unzip step.
 */
package com.garvobex.seasdk.btcore.common.constant;

public enum TrackEventType {

    OBB_DOWNLOAD_START("500373", "obb开始下载", "缺少obb，需要下载obb"),
    /**
     * Sent both when a download pauses and when it fails, with "state" and "progress" params.
     */
    OBB_DOWNLOAD_FAIL("500374", "obb下载失败/暂停", "下载obb失败/暂停，progress下载进度进度，state下载状态"),
    OBB_DOWNLOAD_CONTINUE("500375", "obb继续下载", "下载obb失败/暂停，progress下载进度进度，state下载状态"),
    OBB_DOWNLOAD_FINISH("500376", "obb下载成功", "下载obb完成"),
    OBB_VALIDATE_SUCCESS("500377", "obb验证成功", "验证obb成功"),
    OBB_VALIDATE_FAIL("500378", "obb验证失败", "验证obb失败，参数reason, progress"),
    OBB_UNZIP_SUCCESS("500622", "obb解压成功", "obb解压成功"),
    OBB_UNZIP_FAIL("500623", "obb解压失败", "obb解压失败，参数reason, progress"),
    HTTP_RESPONSETIME("500626", "统计URL请求时间", "统计每个URL的请求时间，url:请求地址, respTime：响应时间（毫秒, res:请求结果（0：成功，1：失败）")

    ;

    /**
     * SdkLaunchActivity reads only eventId. eventName and eventDescription are descriptive text it
     * never reads.
     */
    public String eventId;
    public String eventName;
    public String eventDescription;

    TrackEventType(String eventId, String eventName, String eventDescription) {
        this.eventId = eventId;
        this.eventName = eventName;
        this.eventDescription = eventDescription;
    }
}
