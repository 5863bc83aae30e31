package com.jalsania.yunwei.netkite.qiniu.httpmonitors.been;

/**
 * The socket data of one monitoring event, sent as JSON inside QiniuEventData.
 */
public class QiniuSocketData {

    private String platform;

    public void setPlatform(String platform) {
        this.platform = platform;
    }
}
