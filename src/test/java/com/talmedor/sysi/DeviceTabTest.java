/*
 * Checks the device tab against what the test itself reads from this machine's /proc and /sys, so
 * the expected figures follow whichever host runs it. The first test fixes model, manufacturer and
 * hardware through ShadowBuild and compares the fixed text views. The second gives the main looper
 * one second so the live update fills the RAM and per-core rows, then checks those rows stop
 * changing once paused.
 */
package com.talmedor.sysi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Build;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;

/** CPU and memory figures are this machine's own: /proc and /sys are read as they are. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class DeviceTabTest {
    /**
     * Per-core cpufreq file, formatted with a core index and a file name; these files hold kHz.
     */
    private static final String CPUFREQ = "/sys/devices/system/cpu/cpu%d/cpufreq/%s";
    /**
     * The host's core count, expected both as the Cores text and as the number of core rows left
     * visible.
     */
    private static final int CORES = Runtime.getRuntime().availableProcessors();

    /**
     * Reads the first line as kHz and integer-divides by 1000, so 1804800 gives 1804 MHz; it
     * throws if the file is absent.
     */
    private static int megahertz(int core, String name) throws Exception {
        return Integer.parseInt(Files.readAllLines(Paths.get(String.format(CPUFREQ, core, name))).get(0).trim()) / 1000;
    }

    /**
     * Returns what follows the first colon, trimmed; a line with no colon comes back whole, since
     * indexOf gives -1 and substring starts at 0.
     */
    private static String value(String line) {
        return line.substring(line.indexOf(':') + 1).trim();
    }

    @Test
    public void factsShowCpuRamDeviceDisplayAndProps() throws Exception {
        ShadowBuild.setModel("Model-M");
        ShadowBuild.setManufacturer("Maker-F");
        ShadowBuild.setHardware("Hardware-H");
        MainActivity activity = Tabs.show(Tabs.DEVICE).get();
        List<String> cpuinfo = Files.readAllLines(Paths.get("/proc/cpuinfo"));
        // The first meminfo line is MemTotal in kB; stripping every non-digit leaves the number,
        // which the assertion below divides by 1024 for MB.
        String memTotal = Files.readAllLines(Paths.get("/proc/meminfo")).get(0).replaceAll("[^\\d]", "");

        String clock = Tabs.text(activity, R.id.cpuClockSpeed);
        // A range is expected only where cpufreq exists: its low end from core 0's minimum, its
        // high end from the last core's maximum.
        if (new File(String.format(CPUFREQ, 0, "cpuinfo_min_freq")).exists()) {
            assertEquals("Clock Speed: " + megahertz(0, "cpuinfo_min_freq") + " ~ "
                    + megahertz(CORES - 1, "cpuinfo_max_freq") + " MHz", clock);
        } else {
            assertEquals("Clock Speed: unknown MHz", clock);
        }
        String cpu = Tabs.text(activity, R.id.cpuTypeTxt);
        // Only the prefix is fixed: the value of cpuinfo's second line; anything the tab adds
        // after it is not checked.
        assertTrue(cpu, cpu.startsWith("CPU: " + value(cpuinfo.get(1))));
        assertEquals("Instruction Sets: " + Arrays.toString(Build.SUPPORTED_ABIS), Tabs.text(activity, R.id.cpuInstructTxt));
        assertEquals("Cores: " + CORES, Tabs.text(activity, R.id.cpuCoreCountTxt));
        assertEquals("Total RAM: " + Long.parseLong(memTotal) / 1024 + " MB", Tabs.text(activity, R.id.ramTotal));
        String[] device = Tabs.text(activity, R.id.deviceInfoTxt).split("\n");
        assertEquals(8, device.length);
        assertEquals("Model: Model-M", device[0]);
        assertEquals("Manufacturer: Maker-F", device[1]);
        assertEquals("Hardware: Hardware-H", device[5]);
        assertEquals("Bootloader: " + Build.BOOTLOADER, device[7]);
        // xhdpi scales dp by 2, so 411 x 891 dp gives 822 x 1782 px at 320 dpi; the diagonal,
        // √(822² + 1782²) ≈ 1962.5 px, divided by 320 is 6.13 inches.
        assertEquals("Resolution: 822 x 1782", Tabs.text(activity, R.id.displayInfoTxt));
        assertEquals("Screen Size: 6.13 inches", Tabs.text(activity, R.id.displaySizeTxt));
        assertEquals("Xdpi: 320\nYdpi: 320", Tabs.text(activity, R.id.displayDPITxt));
        assertEquals("Baseband: g5300i-230926-B-10876529", Tabs.text(activity, R.id.getBaseband));
        assertEquals(View.GONE, Tabs.view(activity, R.id.getCID).getVisibility());
    }

    @Test
    public void ticksFillRamAndCoreRowsUntilPause() throws Exception {
        ActivityController<MainActivity> controller = Tabs.show(Tabs.DEVICE);
        MainActivity activity = controller.get();
        // The RAM and core rows checked below are the ones the live update writes, so the looper
        // must first run for a second.
        Tabs.tick(1);

        String free = Tabs.text(activity, R.id.ramFree);
        assertTrue(free, free.matches("Free RAM: \\d+ MB"));
        // MemAvailable holds MemFree: adding both would show more free RAM than there is.
        String total = Tabs.text(activity, R.id.ramTotal);
        assertTrue(free + " / " + total, Long.parseLong(free.replaceAll("\\D", "")) <= Long.parseLong(total.replaceAll("\\D", "")));
        assertTrue(Tabs.text(activity, R.id.ramCache).matches("Cached: \\d+ MB"));
        // The layout has twelve core rows; rows at or beyond the host's core count must be hidden.
        int[] rows = {R.id.cpuFreq0, R.id.cpuFreq1, R.id.cpuFreq2, R.id.cpuFreq3, R.id.cpuFreq4, R.id.cpuFreq5,
                R.id.cpuFreq6, R.id.cpuFreq7, R.id.cpuFreq8, R.id.cpuFreq9, R.id.cpuFreq10, R.id.cpuFreq11};
        for (int core = 0; core < rows.length; core++) {
            TextView row = Tabs.view(activity, rows[core]);
            String text = row.getText().toString();
            if (core >= CORES) {
                assertEquals(View.GONE, row.getVisibility());
            } else if (!new File(String.format(CPUFREQ, core, "scaling_cur_freq")).exists()) {
                assertEquals("Core " + core + ": stopped", text);
            } else {
                // kHz readings shown in MHz stay within the core's own kHz range divided by 1000.
                assertTrue(text, text.matches("Core " + core + ": \\d+ MHz"));
                // Strips the "Core n: " prefix and the " MHz" suffix, leaving only the number.
                int shown = Integer.parseInt(text.replaceAll("Core \\d+: | MHz", ""));
                assertTrue(text, shown >= megahertz(core, "cpuinfo_min_freq") && shown <= megahertz(core, "cpuinfo_max_freq"));
            }
        }

        // After pausing, a marker text is put in the free RAM row; three more seconds of looper
        // time must leave it there, which fails if the update still runs.
        controller.pause();
        Tabs.view(activity, R.id.ramFree).setText("paused");
        Tabs.tick(3);
        assertEquals("paused", Tabs.text(activity, R.id.ramFree));
    }
}
