package com.garvobex.onesdk.common.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * Files in the game's folder on external storage.
 */
public class FileUtil {
    private static final String CONFIG_FILE = "config.properties";

    /** The game's folder on external storage, created when missing. */
    public static File getGameDir(Context context) {
        File dir = context.getExternalFilesDir(null);
        if (dir != null) {
            dir.mkdirs();
        }
        return dir;
    }

    /** Creates the file in the game's folder; null when it cannot be made. */
    public static File makeFileInGameDirectory(String name) {
        try {
            File file = new File(getGameDir(ContextUtil2.getInstance().getContext()), name);
            file.createNewFile();
            return file.isFile() ? file : null;
        } catch (Exception e) {
            LogUtil.e("makeFileInGameDirectory " + name + " failed: " + e.getMessage());
            return null;
        }
    }

    /** Sets key to value in config.properties in the game's folder. */
    public static void writeBooleanConfigToFile(Context context, String key, boolean value) {
        File file = new File(getGameDir(context), CONFIG_FILE);
        try {
            Properties config = readConfig(file);
            config.setProperty(key, String.valueOf(value));
            try (FileOutputStream out = new FileOutputStream(file)) {
                config.store(out, null);
            }
        } catch (IOException e) {
            LogUtil.e("writeBooleanConfigToFile " + key + " failed: " + e.getMessage());
        }
    }

    /** The value of key in config.properties in the game's folder; false when unset or unreadable. */
    public static boolean readBooleanConfigFromFile(Context context, String key) {
        try {
            return Boolean.parseBoolean(readConfig(new File(getGameDir(context), CONFIG_FILE)).getProperty(key));
        } catch (IOException e) {
            LogUtil.e("readBooleanConfigFromFile " + key + " failed: " + e.getMessage());
            return false;
        }
    }

    private static Properties readConfig(File file) throws IOException {
        Properties config = new Properties();
        if (file.exists()) {
            try (FileInputStream in = new FileInputStream(file)) {
                config.load(in);
            }
        }
        return config;
    }
}
