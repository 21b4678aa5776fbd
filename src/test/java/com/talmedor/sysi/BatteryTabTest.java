/*
 * Checks the battery tab against a sticky ACTION_BATTERY_CHANGED broadcast sent before the
 * activity starts, so the tab's receiver gets it as soon as it registers. One test traces a full
 * set of extras to the progress bar and the text, and shows that the receiver exists only while
 * the tab is resumed. The other test shows the text for missing extras and unmatched codes.
 */
package com.talmedor.sysi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.BatteryManager;
import android.widget.ProgressBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class BatteryTabTest {
    /**
     * Each use copies this with new Intent(CHANGED), so extras never land on the shared instance;
     * hasReceiverForIntent matches receivers by its action.
     */
    private static final Intent CHANGED = new Intent(Intent.ACTION_BATTERY_CHANGED);

    @Test
    public void broadcastFillsBarAndTextWhileResumedOnly() {
        // Temperature is in tenths of a degree: 357 is expected as 35°C, and 95°F equals 35 × 9 /
        // 5 + 32, so the Fahrenheit figure follows the whole-degree value.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 76)
                .putExtra(BatteryManager.EXTRA_VOLTAGE, 4012)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING)
                .putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_USB)
                .putExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_OVERHEAT)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, 357));
        ActivityController<MainActivity> controller = Tabs.show(Tabs.BATTERY);

        assertEquals(76, ((ProgressBar) controller.get().findViewById(R.id.progressbar)).getProgress());
        assertEquals("Level: 76%\n\nVoltage: 4012 mV\n\nStatus: Charging (USB)\n\nHealth: Overheat\n\n"
                + "Temperature: [35°C] [95°F]", Tabs.text(controller.get(), R.id.batteryText));
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(CHANGED));

        // Pausing must unregister the receiver; the next assertion fails if the tab keeps
        // listening while off screen.
        controller.pause();
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(CHANGED));
    }

    @Test
    public void unmatchedCodesAndMissingExtrasShowUnknownUnpluggedAndMinusOne() {
        // Level, voltage and temperature are left out, so the expected -1, -1 and 0 (32°F) are the
        // values shown for absent extras; plugged 0 is expected as Unplugged and the COLD health
        // code as Unknown.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(CHANGED)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN)
                .putExtra(BatteryManager.EXTRA_PLUGGED, 0)
                .putExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_COLD));
        MainActivity activity = Tabs.show(Tabs.BATTERY).get();

        assertEquals("Level: -1%\n\nVoltage: -1 mV\n\nStatus: Unknown (Unplugged)\n\nHealth: Unknown\n\n"
                + "Temperature: [0°C] [32°F]", Tabs.text(activity, R.id.batteryText));
    }
}
