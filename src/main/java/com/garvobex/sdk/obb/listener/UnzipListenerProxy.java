/*
 * Wraps an UnzipListener so that each of its four callbacks runs on the main thread through
 * ThreadUtil.runOnUi. ZipUtil calls this proxy from its worker thread, which lets the wrapped
 * listener touch the UI.
 */
package com.garvobex.sdk.obb.listener;

import com.garvobex.sdk.obb.util.ThreadUtil;

public class UnzipListenerProxy implements UnzipListener {

    private UnzipListener mListener;

    public UnzipListenerProxy(UnzipListener listener) {
        mListener = listener;
    }

    @Override
    public void onStart() {
        ThreadUtil.runOnUi(new Runnable() {
            @Override
            public void run() {
                mListener.onStart();
            }
        });
    }

    @Override
    public void onProgress(final int percent) {
        // percent is final so that the Runnable can capture it. From a worker thread each callback
        // is posted to the main queue, so callbacks arrive later but keep the order in which they
        // were posted.
        ThreadUtil.runOnUi(new Runnable() {
            @Override
            public void run() {
                mListener.onProgress(percent);
            }
        });
    }

    @Override
    public void onCompleted() {
        ThreadUtil.runOnUi(new Runnable() {
            @Override
            public void run() {
                mListener.onCompleted();
            }
        });
    }

    @Override
    public void onFail(final int code, final String msg) {
        ThreadUtil.runOnUi(new Runnable() {
            @Override
            public void run() {
                mListener.onFail(code, msg);
            }
        });
    }
}
