/*
 * Shows live network details for the device: IPv4 and IPv6 addresses, Wi-Fi SSID, signal strength,
 * band and link speed, MAC address and channel. onResume looks up the TextViews in the host
 * activity and posts a first tick 100 ms later. After that, the handler calls liveUpdate and
 * re-posts itself every second until onPause removes the pending tick. onCreateView sets up a
 * button to the app's settings page, shown only on API 27+ when fine location is not granted, and
 * a link-styled text that opens Wi-Fi settings. Attaching fails unless the host implements the
 * listener interface.
 */
package com.talmedor.sysi;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.format.Formatter;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.lang.ref.WeakReference;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Objects;

public class TabNetwork extends Fragment {

    private OnFragmentInteractionListener mListener;
    /**
     * Message code used both to post the refresh tick and to cancel it in onPause.
     */
    private static final int EVENT_TICK = 1;
    /**
     * These stay null until onResume fills them from the activity's view tree, so liveUpdate must
     * not run before that.
     */
    private TextView ipV4Address , ipV6Address, ssidInfo, signalInfo, channelInfo, linkInfo, macAddressInfo;
    /**
     * Each fragment instance owns its handler, so removeMessages in onPause clears only this
     * fragment's ticks.
     */
    private MyInnerHandler mHandler = new MyInnerHandler(this);

    /**
     * Static nested class with a weak reference, so messages waiting in the queue do not hold the
     * fragment strongly.
     */
    static class MyInnerHandler extends Handler {
        WeakReference<TabNetwork> mFrag;
        MyInnerHandler(TabNetwork aFragment) {
            mFrag = new WeakReference<>(aFragment);
        }
        @Override
        public void handleMessage(Message msg) {
            @SuppressLint("StaticFieldLeak") TabNetwork theFrag = mFrag.get();
            switch (msg.what) {
                case EVENT_TICK:
                    // Refreshing first and then posting the next tick keeps one tick in the queue
                    // at a time, about a second apart, until onPause removes it.
                    theFrag.liveUpdate();
                    sendEmptyMessageDelayed(EVENT_TICK, 1000);
                    break;
            }
        }
    }

    public TabNetwork() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_tab_network, container, false);

        // Opens this package's app details screen, where the user can grant location access.
        final Button button = view.findViewById(R.id.buttonPermissions);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", requireActivity().getApplication().getPackageName(), null);
                intent.setData(uri);
                startActivity(intent);
            }
        });

        // Permission is checked only when the view is created, so the prompt's visibility is not
        // refreshed after a grant until the view is rebuilt; below API 27 the prompt is always
        // hidden.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1 && ContextCompat.checkSelfPermission(requireActivity(), Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            view.findViewById(R.id.permText).setVisibility(View.VISIBLE);
            button.setVisibility(View.VISIBLE);
        } else {
            view.findViewById(R.id.permText).setVisibility(View.GONE);
            button.setVisibility(View.GONE);
        }

        TextView txtWifiSettings = view.findViewById(R.id.netSettingsTxt);
        txtWifiSettings.setText(openNetworkSettings());
        // Starting the Wi-Fi settings activity is wrapped so a device with no matching activity
        // only logs the exception.
        txtWifiSettings.setOnClickListener(v -> {
            try {
                startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

        // Blue colour and underline spans cover the whole string so it looks like a link; this
        // replaces the plain text set a few lines above.
        Spannable Spn = new SpannableString(openNetworkSettings());
        Spn.setSpan(new ForegroundColorSpan(Color.parseColor("#1A73E8")), 0, openNetworkSettings().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        Spn.setSpan(new UnderlineSpan(), 0, openNetworkSettings().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        txtWifiSettings.setText(Spn);

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The interface declares no methods, so this instanceof check is its only use.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new ClassCastException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @SuppressLint({"HardwareIds", "MissingPermission"})
    private void liveUpdate(){

        ipV4Address.setText(String.format("IPv4: %s", ipV4Lookup()) +", "+ getWifiIPAddress());
        if(ipV4Lookup().equals(getWifiIPAddress())){
            ipV4Address.setText(String.format("IPv4: %s", ipV4Lookup()));
        }
        if(getWifiIPAddress().equals("0.0.0.0")){
            ipV4Address.setText(String.format("IPv4: %s", ipV4Lookup()));
        }
        if(getWifiIPAddress().equals("")){
            ipV4Address.setText(String.format("IPv4: %s", ipV4Lookup()));
        }

        ipV6Address.setText(String.format("IPv6: %s", ipV6Lookup()));
        ssidInfo.setText(getSsid());
        signalInfo.setText(getSignal());
        linkInfo.setText(getLink());
        macAddressInfo.setText(getMacAddress());

        // From API 30 the MAC field shows a placeholder string styled as a link; getMacAddress
        // also attaches its click handler on every tick.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            Spannable Spn = new SpannableString(getMacAddress());
            Spn.setSpan(new ForegroundColorSpan(Color.parseColor("#1A73E8")), 0, getMacAddress().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            Spn.setSpan(new UnderlineSpan(), 0, getMacAddress().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            macAddressInfo.setText(Spn);
        }

        channelInfo.setText(getChannel());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Views are found through the activity rather than the fragment's own view, so the layout
        // must already be attached when the fragment resumes.
        ipV4Address           = requireActivity().findViewById(R.id.ipV4Txt);
        ipV6Address           = requireActivity().findViewById(R.id.ipV6Txt);
        ssidInfo              = requireActivity().findViewById(R.id.ssidTxt);
        signalInfo            = requireActivity().findViewById(R.id.signalTxt);
        linkInfo              = requireActivity().findViewById(R.id.linkTxt);
        macAddressInfo        = requireActivity().findViewById(R.id.macAddressTxt);
        channelInfo           = requireActivity().findViewById(R.id.channelTxt);

        mHandler.sendEmptyMessageDelayed(EVENT_TICK, 100);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removing the queued tick breaks the self-rescheduling chain; onResume starts a new one.
        mHandler.removeMessages(EVENT_TICK);
    }

    @SuppressLint("MissingPermission")
    private String getSsid(){
        // requireNonNull throws if the Wi-Fi service is missing; only a null SSID is replaced by
        // the "not available" text.
        String ssid = Objects.requireNonNull((WifiManager) requireActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getSSID();
        if(ssid == null){
                ssid = getString(R.string.not_available);
        }
        return ssid;
    }

    @SuppressLint("SetTextI18n")
    private String openNetworkSettings(){
        return getString(R.string.network12);
    }

    private String getSignal()
    {
        WifiManager wifiManager = (WifiManager) requireActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        int sigLevel = Objects.requireNonNull(wifiManager).getConnectionInfo().getRssi();
        // With 5 levels the result is 0 to 4; levels 4 down to 1 map to network6 through network9
        // with the dBm value appended, and level 0 returns network10 without it.
        int level = WifiManager.calculateSignalLevel(sigLevel, 5);
        if(level == 4){
            return getString(R.string.network6) + " (" + sigLevel + " dBm)";
        }
        if(level == 3){
            return getString(R.string.network7) + " (" + sigLevel + " dBm)";
        }
        if(level == 2){
            return getString(R.string.network8) + " (" + sigLevel + " dBm)";
        }
        if(level == 1){
            return getString(R.string.network9) + " (" + sigLevel + " dBm)";
        }
        return getString(R.string.network10);
    }

    @SuppressLint("MissingPermission")
    private String getLink(){
        WifiManager wifiManager = (WifiManager) requireActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        int linkSpeed = Objects.requireNonNull(wifiManager).getConnectionInfo().getLinkSpeed();
        int freq = Objects.requireNonNull(wifiManager).getConnectionInfo().getFrequency();
        String LINK;

        // The band is picked from the leading decimal digit of the frequency, except that 5925 to
        // 7125 MHz is "6 GHz". An empty string is returned only when both speed and
        // frequency are non-positive.
        if(String.valueOf(freq).startsWith("2")){
            LINK = "2.4 GHz";
        } else if(freq >= 5925 && freq <= 7125){
            LINK = "6 GHz";
        } else if(String.valueOf(freq).startsWith("5")){
            LINK = "5 GHz";
        } else if(linkSpeed <= 0 && freq <= 0){
            return "";
        } else {
            // A positive frequency that matches no band gives "0 (N Mbps)". Example: 60480 MHz
            // starts with "6" but is above 7125, so it falls through to here. So does a
            // non-positive frequency when the speed is positive.
            LINK = "0";
        }
        return LINK + " (" + linkSpeed  + " Mbps)";
    }

    private String getMacAddress(){
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            try {
                // Only the interface named wlan0 (any case) is read. A null hardware address gives
                // "", and no wlan0 or any exception gives the "not available" text.
                List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
                for (NetworkInterface intf : interfaces) {
                    if (!intf.getName().equalsIgnoreCase("wlan0")) continue;
                    byte[] mac = intf.getHardwareAddress();
                    if (mac == null) return "";
                    StringBuilder buf = new StringBuilder();
                    // %02X formats a byte at byte width, so negative bytes still print as two hex
                    // digits; example {0x02, (byte)0xAB} gives "02:AB:", and the trailing colon is
                    // removed below.
                    for (byte aMac : mac) buf.append(String.format("%02X:", aMac));
                    if (buf.length() > 0) buf.deleteCharAt(buf.length() - 1);
                    return buf.toString();
                }
            } catch (Exception ignored) {
            }
            return getString(R.string.not_available);
        }
        // Relies on macAddressInfo having been set in onResume; tapping opens the device-info
        // settings screen.
        macAddressInfo.setOnClickListener(view ->{
            try{ startActivity(new Intent(Settings.ACTION_DEVICE_INFO_SETTINGS));
            }catch (Exception e){
                e.printStackTrace();
            }
        });

        return getString(R.string.api30mac);
    }

    private String ipV4Lookup(){
        String ipV4 = getString(R.string.not_available);
        try {
            // A SocketException partway through keeps whatever address was found before it, or the
            // fallback text.
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    // Every non-loopback IPv4 address overwrites the last, so the last one found
                    // wins. With none at all, the "not available" text is returned.
                    if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address) {
                        ipV4 = inetAddress.getHostAddress();
                    }
                }
            }
        } catch (SocketException ignored) {
        }
        return ipV4;
    }

    private String ipV6Lookup(){
        String ipV6 = getString(R.string.not_available);
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    // Same rule as the IPv4 lookup: the last non-loopback IPv6 address wins, and
                    // the fallback text stays when there is none.
                    if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet6Address) {
                        ipV6 = inetAddress.getHostAddress();
                    }
                }
            }
        } catch (SocketException ignored) {
        }
        return ipV6;
    }

    @SuppressLint("MissingPermission")
    private String getWifiIPAddress() {
        try{
            WifiManager wifiManager = (WifiManager) requireActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            int netIp = Objects.requireNonNull(wifiManager).getConnectionInfo().getIpAddress();
            return Formatter.formatIpAddress(netIp);
        }catch (Exception ignored){}
        return "";
    }

    @SuppressLint("MissingPermission")
    private String getChannel(){
        WifiManager wifiManager = (WifiManager) requireActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        int freqValue = Objects.requireNonNull(wifiManager).getConnectionInfo().getFrequency();
        // Frequencies of 0 or below, and positive ones that match no range, give "0". Examples:
        // 2437 gives (2437-2407)/5 = 6, 4920 gives (4920-4000)/5 = 184, 5180 gives (5180-5000)/5 =
        // 36, and 5955 gives (5955-5950)/5 = 1.
        if(freqValue > 0) {
            if (freqValue == 2484)
                return  String.valueOf(14);
            //2412 - 2484 MHz => Channels 1 – 14 | 2.4 GHz
            if( freqValue < 2484)
                return String.valueOf((freqValue - 2407)/5);
            //4910 – 4980 MHz | 4.9 Ghz
            if(freqValue >= 4910 && freqValue <= 4980)
                return String.valueOf((freqValue - 4000)/5);//4915(183) - 4980(196)
            //Below 5925 MHz | 5 GHz
            if(freqValue < 5925)
                return String.valueOf((freqValue - 5000)/5);
            //5935 => Channel 2 (IEEE 802.11ax)
            if(freqValue == 5935)
                return  String.valueOf(2);
            //Up to 45000 MHz, offset from 5950 MHz (IEEE 802.11ax)
            if(freqValue <= 45000)
                return String.valueOf((freqValue - 5950)/5);
            // 60 GHz channels are spaced 2160 MHz apart; 62640 gives (62640-56160)/2160 = 3. A
            // value from 45001 to 58319 falls through to "0".
            if(freqValue >= 58320 && freqValue <= 70200)
                return String.valueOf((freqValue - 56160)/2160);//58320(1) - 60480(2) - 62640(3) - 64800(4) - 66960(5) - 69120(6)
        }
        return String.valueOf(0);
    }

    /**
     * Declares nothing; the host activity only has to implement it to pass the check in onAttach.
     */
    interface OnFragmentInteractionListener {}

}
