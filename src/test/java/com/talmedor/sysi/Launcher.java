/*
 * Sets up the phone's inputs once, then drives the pager through every page in order. Each page is
 * selected without animation and given two seconds of looper time so its live updates fill in. The
 * resumed fragment's visible views are then printed, and the whole window is drawn into a bitmap
 * saved as a PNG named by page number and title.
 */
package com.talmedor.sysi;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.BatteryManager;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowStatFs;

/**
 * The start command (see README), not a test: left out of the plain test run by its name. Runs
 * MainActivity in Robolectric on a phone-sized screen, plays the phone's part where Robolectric
 * gives nothing (a battery broadcast, storage figures from this machine's disk), then shows each
 * tab in turn, prints its text and writes a PNG of the screen to target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    @Test
    public void start() throws Exception {
        // The same figures as the battery test, except health GOOD and a temperature of 312 tenths
        // of a degree.
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 76)
                .putExtra(BatteryManager.EXTRA_VOLTAGE, 4012)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING)
                .putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_USB)
                .putExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_GOOD)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, 312);
        RuntimeEnvironment.getApplication().sendStickyBroadcast(battery);
        // The root filesystem's sizes are divided into 4096-byte blocks and registered for both
        // the data and the external directories, so both storage summaries show this disk; the int
        // casts hold only below 2^31 blocks, that is under 8 TiB.
        File disk = new File("/");
        for (File dir : new File[] {Environment.getDataDirectory(), Environment.getExternalStorageDirectory()}) {
            ShadowStatFs.registerStats(dir, (int) (disk.getTotalSpace() / 4096),
                    (int) (disk.getFreeSpace() / 4096), (int) (disk.getUsableSpace() / 4096));
        }

        // setup() takes the activity through create, start and resume and makes it visible, so
        // page 0 is already resumed when the loop starts.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = activity.findViewById(R.id.pager);
        File screens = new File("target/screens");
        screens.mkdirs();
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            // Passing false switches pages without the scroll animation, so the page is in place
            // before the tick.
            pager.setCurrentItem(i, false);
            Tabs.tick(2);
            String title = String.valueOf(pager.getAdapter().getPageTitle(i));
            System.out.println("==== " + title);
            // The pager keeps neighbouring fragments alive, so several can exist at once; only the
            // resumed one is the page on screen, and only its views are printed.
            for (Fragment tab : activity.getSupportFragmentManager().getFragments()) {
                if (tab.isResumed()) {
                    print(tab.getView());
                }
            }
            View screen = activity.getWindow().getDecorView();
            // The bitmap takes the decor view's laid-out size; the class's NATIVE graphics mode is
            // what makes draw produce real pixels.
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            // Numbering starts at 1, so the first file is 1-System.png.
            try (FileOutputStream png = new FileOutputStream(new File(screens, (i + 1) + "-" + title + ".png"))) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
            }
        }
    }

    /**
     * Depth-first walk that prints each visible TextView, buttons included, in layout order; a
     * view that is not VISIBLE hides its whole subtree, and other leaf views print nothing.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            System.out.println(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
