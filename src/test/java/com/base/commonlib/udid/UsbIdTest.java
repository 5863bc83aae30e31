/*
 * Checks that UsbId.getMyUsbId looks through a list of system properties, rejects some values,
 * trims the one it accepts and caches it. The cached value sits in the static field sUsbId, which
 * the test clears by reflection at the start and again at the end.
 */
package com.base.commonlib.udid;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

import static org.junit.Assert.*;
import static org.robolectric.shadows.ShadowSystemProperties.override;

@RunWith(RobolectricTestRunner.class)
public class UsbIdTest {

    @Test
    public void firstValidIdCached() throws Exception {
        Field f = UsbId.class.getDeclaredField("sUsbId");
        f.setAccessible(true);
        f.set(null, null);
        String[] names = {"ro.serialno", "ro.boot.serialno", "gsm.device.sn", "gsm.baseband.imei", "gsm.sim.imei",
                "persist.radio.device.imei", "ro.aliyun.clouduuid", "ril.barcode"};
        for (String n : names) {
            override(n, "");
        }
        // With every other property blank, "0000" and "7" are both expected to give null, so
        // neither counts as an id.
        override("ro.serialno", "0000");
        override("ril.barcode", "7");
        assertNull(UsbId.getMyUsbId());
        override("gsm.device.sn", " SN1 ");
        override("gsm.sim.imei", "IMEI2");
        // Both gsm.device.sn and gsm.sim.imei are set, and the trimmed " SN1 " is expected to be
        // chosen over IMEI2.
        assertEquals("SN1", UsbId.getMyUsbId());
        // ro.serialno now holds a usable value, yet the result stays SN1, which shows that the
        // first id found is cached and the properties are not read again.
        override("ro.serialno", "ABC");
        assertEquals("SN1", UsbId.getMyUsbId());
        f.set(null, null);
    }
}
