package com.talmedor.sysi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startShowsFiveTitledTabsEachFilledWhenPicked() {
        MainActivity activity = Tabs.show(Tabs.SYSTEM).get();
        ViewPager pager = activity.findViewById(R.id.pager);
        String[] titles = {"System", "Device", "Battery", "Network", "Storage"};
        Class<?>[] tabs = {TabSystem.class, TabDevice.class, TabBattery.class, TabNetwork.class, TabStorage.class};
        int[] filled = {R.id.osInfoTxt, R.id.ramFree, R.id.batteryText, R.id.ipV4Txt, R.id.extMemTxt};
        activity.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED));

        assertEquals(5, pager.getAdapter().getCount());
        for (int i = 0; i < titles.length; i++) {
            pager.setCurrentItem(i, false);
            Tabs.tick(1);
            assertEquals(titles[i], pager.getAdapter().getPageTitle(i));
            Fragment resumed = null;
            for (Fragment tab : activity.getSupportFragmentManager().getFragments()) {
                if (tab.isResumed()) {
                    assertEquals(null, resumed);
                    resumed = tab;
                }
            }
            assertEquals(tabs[i], resumed.getClass());
            assertFalse(titles[i], Tabs.text(activity, filled[i]).isEmpty());
        }
    }
}
