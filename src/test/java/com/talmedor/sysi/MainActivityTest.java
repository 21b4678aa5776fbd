/*
 * Walks the pager through all five pages as a user would, by clicking the next title in the title
 * strip. After each step and one second of looper time it checks the current index and title, that
 * exactly one fragment is resumed and that it has that page's class, and that one of the tab's
 * text views is no longer empty.
 */
package com.talmedor.sysi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startShowsFiveTitledTabsEachFilledWhenItsTitleIsPicked() {
        MainActivity activity = Tabs.show(Tabs.SYSTEM).get();
        ViewPager pager = activity.findViewById(R.id.pager);
        String[] titles = {"System", "Device", "Battery", "Network", "Storage"};
        Class<?>[] tabs = {TabSystem.class, TabDevice.class, TabBattery.class, TabNetwork.class, TabStorage.class};
        int[] filled = {R.id.osInfoTxt, R.id.ramFree, R.id.batteryText, R.id.ipV4Txt, R.id.extMemTxt};
        // The broadcast is sticky, so the battery tab finds it when it registers later in the walk
        // and fills its text.
        activity.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED));

        // Five pages, matching the five titles, classes and views listed above.
        assertEquals(5, pager.getAdapter().getCount());
        for (int i = 0; i < titles.length; i++) {
            if (i > 0) {
                // Picks the next page's title in the strip (its children: previous, current, next).
                ((ViewGroup) pager.getChildAt(0)).getChildAt(2).performClick();
            }
            Tabs.tick(1);
            assertEquals(i, pager.getCurrentItem());
            assertEquals(titles[i], pager.getAdapter().getPageTitle(i));
            // assertNull fails as soon as a second resumed fragment turns up, so this loop proves
            // that only one page is resumed at a time.
            Fragment resumed = null;
            for (Fragment tab : activity.getSupportFragmentManager().getFragments()) {
                if (tab.isResumed()) {
                    assertNull(resumed);
                    resumed = tab;
                }
            }
            // Also fails with a NullPointerException if no fragment is resumed.
            assertEquals(tabs[i], resumed.getClass());
            assertFalse(titles[i], Tabs.text(activity, filled[i]).isEmpty());
        }
    }
}
