/*
 * Checks the system tab's texts against Build fields, system properties, a registered StatFs and
 * fake packages installed through the package manager shadow. It also covers the taps that open
 * the Play Store and storage settings, and the uptime line that the tab refreshes while resumed.
 * Packages and storage figures are set before Tabs.show, since the fixed texts are checked with no
 * tick.
 */
package com.talmedor.sysi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.UnderlineSpan;
import android.view.View;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class SystemTabTest {
    /**
     * Epoch milliseconds used as the update time of both fake packages, so the expected date can
     * be formatted from the same value.
     */
    private static final long UPDATED = 1700000000000L;

    /**
     * The PackageInfo carries only name, version and update time; every other field the tab might
     * read stays at its default.
     */
    private static void install(String name, String version) {
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        info.versionName = version;
        info.lastUpdateTime = UPDATED;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    @Test
    public void factsShowOsBuildStoragePlayVersionsAndJava() {
        install("com.google.android.gms", "24.12.14");
        install("com.android.vending", "40.1.19-31");
        // 512000 blocks of 4096 bytes make 2000 MB, shown as 1.95 GB (2000 / 1024 ≈ 1.953); 128000
        // available blocks make 500 MB, leaving 1500 MB used, shown as 1.46 GB.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 512000, 128000, 128000);
        MainActivity activity = Tabs.show(Tabs.SYSTEM).get();
        // Formatted with the JVM's default locale and time zone, so the expectation follows the
        // machine running the test.
        String updated = "Last Updated: " + new SimpleDateFormat("MMM dd yyyy HH:mm z").format(new Date(UPDATED));

        assertEquals(View.GONE, Tabs.view(activity, R.id.osCodenameTxt).getVisibility());
        assertEquals("Android: " + Build.VERSION.RELEASE + "\nAPI Level: 35\nRelease: " + Build.VERSION.CODENAME
                + "\nIncremental: " + Build.VERSION.INCREMENTAL + "\nKernel Type: " + System.getProperty("os.name")
                + "\nKernel Version: " + System.getProperty("os.version"), Tabs.text(activity, R.id.osInfoTxt));
        assertEquals("Security Patch: " + Build.VERSION.SECURITY_PATCH, Tabs.text(activity, R.id.osSecurityTxt));
        assertEquals("Build Number: SYSI1.231005.007", Tabs.text(activity, R.id.getBuild));
        assertEquals("Path: /data\nUsable Space: 1.95 GB\nAvailable: 500.0 MB\nUsed: 1.46 GB",
                Tabs.text(activity, R.id.intMemTxt));
        assertEquals("Google Play Services: 24.12.14", Tabs.text(activity, R.id.gServicesTxt));
        assertEquals(updated, Tabs.text(activity, R.id.gServicesUpdatedTxt));
        assertEquals("Play Store: 40.1.19-31", Tabs.text(activity, R.id.gStoreTxt));
        // The store line must be styled text, not plain text, for the underline check below.
        Spanned store = (Spanned) Tabs.view(activity, R.id.gStoreTxt).getText();
        // "Play Store: " is 12 characters, so the first underline must start exactly at the
        // version and leave the label plain.
        assertEquals(12, store.getSpanStart(store.getSpans(0, store.length(), UnderlineSpan.class)[0]));
        assertEquals(updated, Tabs.text(activity, R.id.gStoreUpdatedTxt));
        String java = Tabs.text(activity, R.id.javaInfoTxt);
        // Only the VM version and vendor lines are fixed; what comes before them in the text is
        // not checked.
        assertTrue(java, java.contains("\nVM Version: " + System.getProperty("java.vm.version")
                + "\nVendor: " + System.getProperty("java.specification.vendor")));
    }

    @Test
    public void playServicesAndStoreAbsentShowNotInstalled() {
        MainActivity activity = Tabs.show(Tabs.SYSTEM).get();

        // With neither package installed, both versions read "not installed" and both dates
        // "Unknown".
        assertEquals("Google Play Services: not installed", Tabs.text(activity, R.id.gServicesTxt));
        assertEquals("Unknown", Tabs.text(activity, R.id.gServicesUpdatedTxt));
        assertEquals("Play Store: not installed", Tabs.text(activity, R.id.gStoreTxt));
        assertEquals("Unknown", Tabs.text(activity, R.id.gStoreUpdatedTxt));
    }

    @Test
    public void tapsOpenPlayStoreAndStorageSettings() {
        install("com.android.vending", "40.1.19-31");
        MainActivity activity = Tabs.show(Tabs.SYSTEM).get();

        Intent store = Tabs.tap(activity, R.id.gStoreTxt);
        // The tap must start the Play Store by explicit component: this package and this activity
        // class.
        assertEquals("com.android.vending", store.getComponent().getPackageName());
        assertEquals("com.google.android.finsky.activities.MainActivity", store.getComponent().getClassName());
        assertEquals(Settings.ACTION_INTERNAL_STORAGE_SETTINGS, Tabs.tap(activity, R.id.storageSettingsTxt).getAction());
    }

    @Test
    public void uptimeAdvancesEachSecondWhileResumedAndStopsOnPause() {
        ActivityController<MainActivity> controller = Tabs.show(Tabs.SYSTEM);
        // One tick gives the first uptime line; three more seconds must change it, and after
        // pausing another three must leave it as it was, which shows the refresh runs only while
        // the tab is resumed.
        Tabs.tick(1);
        String first = Tabs.text(controller.get(), R.id.uptime);
        assertTrue(first, first.startsWith("Uptime: "));

        Tabs.tick(3);
        String later = Tabs.text(controller.get(), R.id.uptime);
        assertNotEquals(first, later);

        controller.pause();
        Tabs.tick(3);
        assertEquals(later, Tabs.text(controller.get(), R.id.uptime));
    }
}
