/*
 * Finds a device serial-style identifier and caches it for the process. It first reads one line
 * from a sysfs USB serial file, then tries a fixed list of system properties in order, keeping the
 * first value that passes isValidId. The lookup is synchronized, so concurrent callers share the
 * cached result, but a null result is not cached and later calls search again.
 */
package com.base.commonlib.udid;

import com.base.commonlib.buvid.MiscHelper;

import java.io.File;

public class UsbId {
    private static String     sUsbId;

    /**
     * Accepts only a non-empty string with at least two different characters, so "A" or "0000"
     * fails while "0001" passes.
     */
    private static boolean isValidId(String id) {
        if (id == null || id.length() == 0) {
            return false;
        }
        
        char c = id.charAt(0);
        for (int i = 1; i < id.length(); i++) {
            if (c != id.charAt(i)) {
                return true;
            }
        }
        return false;
    }
    
    public static synchronized String getMyUsbId() {
        if (sUsbId != null) {
            return sUsbId;
        }
        
        String result = MiscHelper.fileGetLine(new File("/sys/class/android_usb/android0/iSerial"));
        if (isValidId(result)) {
            sUsbId = result;
            return result;
        }
        
        String[] names = {
            "ro.serialno",
            "ro.boot.serialno",
            "gsm.device.sn",
            "gsm.baseband.imei",
            "gsm.sim.imei",
            "persist.radio.device.imei",
            "ro.aliyun.clouduuid",
            "ril.barcode",
        };
        
        for (String name : names) {
            String prop = MiscHelper.getprop(name);
            if (prop == null || prop.length() == 0) {
                continue;
            }
            
            // Property values are trimmed before the check; the file value is not.
            prop = prop.trim();
            if (isValidId(prop)) {
                sUsbId = prop;
                return prop;
            }
        }
        
        return null;
    }
}
