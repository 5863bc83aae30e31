/*
 * A FileProvider subclass that adds no behaviour of its own.
 */
package com.garvobex.onesdk.manager.bilibili;

import androidx.core.content.FileProvider;

public class ShareFileProvider extends FileProvider {

    public ShareFileProvider() {
    }
}
