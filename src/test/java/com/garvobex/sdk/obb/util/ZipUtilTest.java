/*
 * Checks the listener calls ZipUtil.unZip makes: a missing archive fails, a two-entry archive
 * reports progress per file, and an entry named with "../" is refused without writing outside the
 * target. The zip helper is shared with SdkLaunchTest, which uses it to build OBB files.
 */
package com.garvobex.sdk.obb.util;

import com.garvobex.sdk.obb.listener.UnzipListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class ZipUtilTest {
    private final List<String> ev = new ArrayList<>();

    /** Writes a zip of stored entries: name, bytes, name, bytes... */
    public static void zip(File f, Object... entries) throws Exception {
        // STORED entries must have their size and CRC set before putNextEntry, otherwise
        // ZipOutputStream throws a ZipException.
        f.getParentFile().mkdirs();
        try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(f))) {
            // Arguments alternate between name and bytes, so an odd count throws
            // ArrayIndexOutOfBoundsException.
            for (int i = 0; i < entries.length; i += 2) {
                byte[] b = (byte[]) entries[i + 1];
                ZipEntry e = new ZipEntry((String) entries[i]);
                CRC32 c = new CRC32();
                c.update(b);
                e.setMethod(ZipEntry.STORED);
                e.setSize(b.length);
                e.setCrc(c.getValue());
                z.putNextEntry(e);
                z.write(b);
            }
        }
    }

    private List<String> unzip(File src, File dest) throws Exception {
        ev.clear();
        ZipUtil.unZip(src.getPath(), dest.getPath(), null, new UnzipListener() {
            public void onStart() {
                ev.add("start");
            }

            public void onProgress(int percent) {
                ev.add("" + percent);
            }

            public void onCompleted() {
                ev.add("done");
            }

            public void onFail(int code, String msg) {
                ev.add("fail" + code);
            }
        });
        // Waits up to 500 rounds of 5 ms, idling the main looper each time, until the events end
        // in "done" or in "fail" plus two characters, which matches the two-digit codes asserted
        // below.
        for (int i = 0; i < 500 && !String.join(",", ev).matches(".*(done|fail..)"); i++) {
            Thread.sleep(5);
            ShadowLooper.idleMainLooper();
        }
        return ev;
    }

    @Test
    public void unzipReportsPerFileAndFailures() throws Exception {
        File d = RuntimeEnvironment.getApplication().getFilesDir();
        File out = new File(d, "out");
        File z = new File(d, "a.zip");
        // No archive exists yet, so unzipping reports code 21.
        assertEquals(Arrays.asList("start", "fail21"), unzip(z, out));
        zip(z, "a", new byte[5000], "b/c", new byte[5000]);
        // Trace: two equal files give 50 after the first and 100 after the second.
        assertEquals(Arrays.asList("start", "50", "100", "done"), unzip(z, out));
        zip(z, "../evil", new byte[1]);
        // The "../evil" entry gives code 22, and no file named evil appears next to the output
        // dir.
        assertEquals(Arrays.asList("start", "fail22"), unzip(z, out));
        assertFalse(new File(d, "evil").exists());
    }
}
