/*
 * Tests the network tab through Robolectric shadows. It covers the location-permission note and
 * button, the taps that open settings screens, and the text that each one-second update writes
 * from WifiManager's connection info and the host's own interfaces. Wi-Fi state is set with
 * connect before a tick, so the next update reads it. Expected addresses come from the machine
 * running the test.
 */
package com.talmedor.sysi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.view.View;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWifiManager;

@RunWith(RobolectricTestRunner.class)
public class NetworkTabTest {

    /** Sets the Wi-Fi connection that the tab reads; frequency in MHz. */
    private static void connect(int frequency, int rssi) throws Exception {
        // A new WifiInfo on each call, so a repeated connect replaces the whole connection the
        // WifiManager shadow returns.
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("Home");
        shadowOf(info).setRssi(rssi);
        shadowOf(info).setLinkSpeed(433);
        shadowOf(info).setFrequency(frequency);
        // This address is expected at the end of the IPv4 line, after the host's own address.
        shadowOf(info).setInetAddress(InetAddress.getByName("198.51.100.23"));
        shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE))
                .setConnectionInfo(info);
    }

    /** This machine's non-loopback addresses of one family, as the tab may show them. */
    private static List<String> addresses(boolean v4) throws Exception {
        // Addresses are collected in interface order.
        List<String> found = new ArrayList<>();
        try {
            for (NetworkInterface intf : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(intf.getInetAddresses())) {
                    // Comparing the instanceof result with v4 keeps IPv4 addresses when v4 is true
                    // and every non-IPv4 address, that is IPv6, when false.
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address == v4) {
                        found.add(address.getHostAddress());
                    }
                }
            }
        } catch (SocketException none) {
            // A machine with no interface up has none of either family.
        }
        // An empty list becomes the single entry "not available", the text the tab is expected to
        // show when there is none.
        return found.isEmpty() ? Collections.singletonList("not available") : found;
    }

    @Test
    public void withoutLocationPermissionNoteAndButtonOpenAppDetails() {
        MainActivity activity = Tabs.show(Tabs.NETWORK).get();

        assertEquals(View.VISIBLE, Tabs.view(activity, R.id.permText).getVisibility());
        assertEquals(View.VISIBLE, Tabs.view(activity, R.id.buttonPermissions).getVisibility());
        // Without the permission, tapping the button must open this package's app-details screen,
        // where the permission can be granted.
        Intent details = Tabs.tap(activity, R.id.buttonPermissions);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        assertEquals(Uri.parse("package:com.talmedor.sysi"), details.getData());
    }

    @Test
    public void withLocationPermissionNoteAndButtonAreHidden() {
        // The grant comes before the activity starts, so the tab finds the permission on its first
        // check.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity activity = Tabs.show(Tabs.NETWORK).get();

        assertEquals(View.GONE, Tabs.view(activity, R.id.permText).getVisibility());
        assertEquals(View.GONE, Tabs.view(activity, R.id.buttonPermissions).getVisibility());
    }

    @Test
    public void wifiSettingsLinkOpensWifiSettings() {
        MainActivity activity = Tabs.show(Tabs.NETWORK).get();

        assertEquals(Settings.ACTION_WIFI_SETTINGS, Tabs.tap(activity, R.id.netSettingsTxt).getAction());
    }

    @Test
    public void ticksShowAddressesAndWifiConnection() throws Exception {
        connect(5180, -55);
        MainActivity activity = Tabs.show(Tabs.NETWORK).get();
        Tabs.tick(1);

        String ipV4 = Tabs.text(activity, R.id.ipV4Txt);
        // The line reads "IPv4: " then the host address, a comma and the Wi-Fi address;
        // substring(6) skips the six-character prefix and stops at the comma.
        assertTrue(ipV4, ipV4.startsWith("IPv4: ") && ipV4.endsWith(", 198.51.100.23"));
        assertTrue(ipV4, addresses(true).contains(ipV4.substring(6, ipV4.indexOf(','))));
        String ipV6 = Tabs.text(activity, R.id.ipV6Txt);
        // "IPv6: " is also six characters, so the rest must be one of the host's IPv6 addresses.
        assertTrue(ipV6, addresses(false).contains(ipV6.substring(6)));
        assertEquals("\"Home\"", Tabs.text(activity, R.id.ssidTxt));
        assertEquals("Signal: Excellent (-55 dBm)", Tabs.text(activity, R.id.signalTxt));
        // 5180 MHz is expected in the 5 GHz band; its channel is (5180 − 5000) / 5 = 36.
        assertEquals("5 GHz (433 Mbps)", Tabs.text(activity, R.id.linkTxt));
        assertEquals("36", Tabs.text(activity, R.id.channelTxt));
        assertEquals("MAC: hidden from Android 11 on; see About phone", Tabs.text(activity, R.id.macAddressTxt));
        // The same MAC row doubles as a link to the About phone screen.
        assertEquals(Settings.ACTION_DEVICE_INFO_SETTINGS, Tabs.tap(activity, R.id.macAddressTxt).getAction());
    }

    @Test
    public void withoutConnectionNoLinkTextAndChannelZero() {
        MainActivity activity = Tabs.show(Tabs.NETWORK).get();
        Tabs.tick(1);

        // With no connection set, the link text is expected empty and the channel 0, the same
        // channel an unmatched frequency gets below.
        assertEquals("", Tabs.text(activity, R.id.linkTxt));
        assertEquals("0", Tabs.text(activity, R.id.channelTxt));
    }

    @Test
    public void channelFromFrequencyAndSignalTextFromLevel() throws Exception {
        MainActivity activity = Tabs.show(Tabs.NETWORK).get();
        // Pairs follow 802.11 numbering: 2.4 GHz is (f − 2407) / 5 with 2484 as 14; 4920 is (f −
        // 4000) / 5 = 184; 5825 is (f − 5000) / 5 = 165; 5935 is 6 GHz channel 2; 5955 is (f −
        // 5950) / 5 = 1; 60480 is (f − 56160) / 2160 = 2; 50000 matches no band and gives 0.
        int[][] channels = {{2412, 1}, {2484, 14}, {4920, 184}, {5825, 165}, {5935, 2}, {5955, 1}, {60480, 2}, {50000, 0}};
        for (int[] channel : channels) {
            connect(channel[0], -60);
            Tabs.tick(1);
            assertEquals(channel[0] + " MHz", String.valueOf(channel[1]), Tabs.text(activity, R.id.channelTxt));
        }
        String[] signals = {"Signal: None", "Signal: Weak (-60 dBm)", "Signal: Fair (-60 dBm)",
                "Signal: Good (-60 dBm)", "Signal: Excellent (-60 dBm)"};
        for (int level = 0; level < signals.length; level++) {
            // level / 4f steps the shadow's signal level through 0, 0.25, 0.5, 0.75 and 1, one
            // step per expected text; at 0 the dBm figure is expected to drop out.
            ShadowWifiManager.setSignalLevelInPercent(level / 4f);
            Tabs.tick(1);
            assertEquals(signals[level], Tabs.text(activity, R.id.signalTxt));
        }
    }
}
