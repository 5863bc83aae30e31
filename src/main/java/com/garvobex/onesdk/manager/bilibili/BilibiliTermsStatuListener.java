/*
 * Receives the terms outcome: 0 accepted, 1 ignored, otherwise the refusal code.
 */
package com.garvobex.onesdk.manager.bilibili;

public interface BilibiliTermsStatuListener {
    void getTermsStatu(int statu);
}
