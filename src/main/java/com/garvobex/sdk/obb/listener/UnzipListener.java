/*
 * Callbacks for one unzip run; ZipUtil passes one of the two failure codes below to onFail, along
 * with a message.
 */
package com.garvobex.sdk.obb.listener;

public interface UnzipListener {

    int STATE_UNZIP_FAIL_SOURCE_FILE_NOT_EXIST = 21;
    int STATE_UNZIP_FAIL_EXCEPTION = 22;

    void onStart();

    /**
     * 解压进度
     *
     * @param percent 百分比
     */
    void onProgress(int percent);

    void onCompleted();

    void onFail(int code, String msg);
}
