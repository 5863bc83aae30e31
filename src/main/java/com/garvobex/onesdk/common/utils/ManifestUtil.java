package com.garvobex.onesdk.common.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Application meta-data and the channel values in the APK's v2 signing block.
 */
public class ManifestUtil {

    /** The application's meta-data, empty when it has none. */
    public static Bundle metaData(Context context) {
        try {
            Bundle data = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
            return data == null ? Bundle.EMPTY : data;
        } catch (PackageManager.NameNotFoundException e) {
            return Bundle.EMPTY;
        }
    }

    /** The meta-data as text (numbers are stored as Integer, so any value is converted), "-1" when absent. */
    public static String getMetaData(Context context, String key) {
        Object value = metaData(context).get(key);
        return value == null ? "-1" : String.valueOf(value);
    }

    /** The int meta-data, -1 when absent (as getMetaData's "-1"). */
    public static int getIntMetaData(Context context, String key) {
        return getIntMetaData(context, key, -1);
    }

    public static int getIntMetaData(Context context, String key, int def) {
        return metaData(context).getInt(key, def);
    }

    public static boolean getBooleanMetaData(Context context, String key, boolean def) {
        return metaData(context).getBoolean(key, def);
    }

    /**
     * The int under key in the JSON object that an ID-value pair of the APK Signing Block holds
     * (the block sits just before the central directory, found via the End of Central Directory
     * record); -1 when the APK carries none or cannot be read.
     */
    public static int getSupportIntFlagInV2Signer(Context context, String key) {
        try (RandomAccessFile apk = new RandomAccessFile(context.getApplicationInfo().sourceDir, "r")) {
            // EOCD: 22 bytes plus a comment of up to 65535 bytes at the end of the file.
            int n = (int) Math.min(apk.length(), 22 + 0xffff);
            ByteBuffer buf = read(apk, apk.length() - n, n);
            int eocd = n - 22;
            while (eocd >= 0 && buf.getInt(eocd) != 0x06054b50) {
                eocd--;
            }
            if (eocd < 0) {
                return -1;
            }
            long cd = buf.getInt(eocd + 16) & 0xffffffffL;
            // Block footer: size (excluding its leading size field) and the magic.
            buf = read(apk, cd - 24, 24);
            if (!"APK Sig Block 42".equals(new String(buf.array(), 8, 16, "US-ASCII"))) {
                return -1;
            }
            long size = buf.getLong(0);
            buf = read(apk, cd - size, (int) (size - 24));
            while (buf.remaining() >= 12) {
                int end = (int) (buf.getLong() + buf.position());
                buf.getInt(); // pair id
                try {
                    JSONObject values = new JSONObject(new String(buf.array(), buf.position(), end - buf.position(), "UTF-8"));
                    if (values.has(key)) {
                        return values.getInt(key);
                    }
                } catch (JSONException e) {
                    // not a JSON pair
                }
                buf.position(end);
            }
        } catch (Exception e) {
            LogUtil.e("v2 signer read failed: " + e.getMessage());
        }
        return -1;
    }

    private static ByteBuffer read(RandomAccessFile file, long pos, int len) throws IOException {
        byte[] bytes = new byte[len];
        file.seek(pos);
        file.readFully(bytes);
        return ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
    }
}
