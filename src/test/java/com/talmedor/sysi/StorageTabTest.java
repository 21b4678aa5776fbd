package com.talmedor.sysi;

import static org.junit.Assert.assertEquals;

import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;

/** StatFs blocks are 4096 bytes here, so 256 blocks make one MB. */
@RunWith(RobolectricTestRunner.class)
public class StorageTabTest {

    @Test
    public void registeredFiguresGiveInternalAndExternalSummaries() {
        // 2000 MB in all, 500 MB available, so 1500 MB used.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 512000, 128000, 128000);
        // 8 GB in all, 3 GB available.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 2097152, 786432, 786432);
        MainActivity activity = Tabs.show(Tabs.STORAGE).get();

        assertEquals("Path: /data\nUsable Space: 1.95 GB\nAvailable: 500.0 MB\nUsed: 1.46 GB",
                Tabs.text(activity, R.id.intMemTxt));
        assertEquals("Type: Emulated SD Card (Android 4.0+)\nPath: "
                + Environment.getExternalStorageDirectory().getAbsolutePath()
                + "\nUsable Space: 8.0 GB\nAvailable: 3.0 GB\nUsed: 5.0 GB", Tabs.text(activity, R.id.extMemTxt));
    }

    @Test
    public void gigabytesStartAt1024WholeMegabytes() {
        // 1024 MB in all; 1023 MB and 255 blocks (not a whole MB) available.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 262144, 262143, 262143);
        MainActivity activity = Tabs.show(Tabs.STORAGE).get();

        assertEquals("Path: /data\nUsable Space: 1.0 GB\nAvailable: 1023.0 MB\nUsed: 1.0 MB",
                Tabs.text(activity, R.id.intMemTxt));
    }
}
