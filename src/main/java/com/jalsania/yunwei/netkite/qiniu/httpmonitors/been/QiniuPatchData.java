package com.jalsania.yunwei.netkite.qiniu.httpmonitors.been;

/**
 * The patch data of one monitoring event, sent as JSON inside QiniuEventData.
 */
public class QiniuPatchData {

    private String platform;

    public void setPlatform(String platform) {
        this.platform = platform;
    }
}
