package com.base.commonlib.buvid;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Method;

/**
 * Small readers for device ids.
 */
public class MiscHelper {

    /**
     * The file's first line, null when it is empty or cannot be read.
     */
    public static String fileGetLine(File file) {
        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
            return reader.readLine();
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * The system property, "" when it is not set, null when properties cannot be read.
     */
    public static String getprop(String name) {
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class, String.class);
            return (String) get.invoke(null, name, "");
        } catch (Exception e) {
            return null;
        }
    }
}
