/*
 * Builds the app's one screen: a ViewPager whose adapter creates a new fragment for each position
 * and labels each page from TITLES by the same index. The adapter's resume-only-current behaviour
 * holds neighbouring pages the pager keeps alive short of onResume. The activity implements the
 * listener interfaces of three tabs through a single empty callback.
 */
package com.talmedor.sysi;

import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * The launcher activity: shows the five tabs as pages of one ViewPager with a title strip. Only
 * the page on screen is resumed, so each tab's live updates run while it is shown.
 */
public class MainActivity extends FragmentActivity implements TabDevice.OnFragmentInteractionListener,
        TabNetwork.OnFragmentInteractionListener, TabStorage.OnFragmentInteractionListener {

    /**
     * Page order is set here: index i names the page that getItem(i) builds, so adding or moving a
     * tab means changing this array and the switch together.
     */
    private static final int[] TITLES = {R.string.tab_system, R.string.tab_device,
            R.string.tab_battery, R.string.tab_network, R.string.tab_storage};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ViewPager pager = findViewById(R.id.pager);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(),
                FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public int getCount() {
                // The page count comes from TITLES alone, which keeps every position passed to
                // getItem and getPageTitle in 0 to 4.
                return TITLES.length;
            }

            @Override
            public Fragment getItem(int position) {
                switch (position) {
                    case 0:
                        return new TabSystem();
                    case 1:
                        return new TabDevice();
                    case 2:
                        return new TabBattery();
                    case 3:
                        return new TabNetwork();
                    // Positions past 3 fall here; getCount stops at 5 pages, so this branch only
                    // builds the storage tab, at position 4.
                    default:
                        return new TabStorage();
                }
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(TITLES[position]);
            }
        });
    }

    /**
     * One method serves all three listener interfaces because they declare the same signature; any
     * call from a tab is accepted and ignored.
     */
    @Override
    public void onFragmentInteraction(Uri uri) {
    }
}
