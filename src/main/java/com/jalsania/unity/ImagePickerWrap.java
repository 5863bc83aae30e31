package com.jalsania.unity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.jalsania.bridge.NativeManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Lets the game pick an image from the device. The picked image is copied to the app's cache and
 * its file path is sent to the game under "content".
 */
public class ImagePickerWrap {
    private static final String TAG = "ImagePickerWrap";

    private static final int REQUEST_CODE = 0x1e01;

    private static final String KEY_PICK_IMAGE = "key_pick_image";

    private static final int STATUS_OK = 0;

    private static final int STATUS_FAIL = -1;

    private static final int STATUS_CANCEL = -2;

    /**
     * Opens the system picker for one image. The argument is not read.
     */
    public static void pickImage(String json) {
        Log.d(TAG, "pickImage " + json);
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        NativeManager.getActivity().startActivityForResult(intent, REQUEST_CODE);
    }

    /**
     * Answers the picker's result (other request codes are left alone): 0 and the image's file path,
     * -1 when it could not be read, -2 when the player cancelled.
     */
    public static void handlePickerResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE) {
            return;
        }
        Map<String, Object> result = new HashMap<>(4);
        result.put("msgkey", KEY_PICK_IMAGE);
        if (resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
            result.put("statusCode", STATUS_CANCEL);
        } else {
            Context context = NativeManager.getContext();
            File file = new File(context.getCacheDir(), "picked_image");
            try (InputStream in = context.getContentResolver().openInputStream(data.getData());
                 OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
                result.put("statusCode", STATUS_OK);
                result.put("content", file.getAbsolutePath());
            } catch (IOException e) {
                Log.e(TAG, "handlePickerResult " + data.getData(), e);
                result.put("statusCode", STATUS_FAIL);
            }
        }
        NativeManager.sendMessage(NativeManager.convertToJsonString(result));
    }
}
