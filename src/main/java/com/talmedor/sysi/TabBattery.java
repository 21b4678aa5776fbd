/*
 * Shows the device's battery state in a fragment by listening for the system's
 * ACTION_BATTERY_CHANGED broadcast while the fragment is resumed. onCreateView binds the text view
 * and progress bar, onResume registers the receiver and onPause unregisters it, so updates only
 * arrive between those two calls. Each broadcast sets the bar to the raw level and rebuilds the
 * whole text block, with the three private helpers turning BatteryManager codes into localized
 * strings.
 */
package com.talmedor.sysi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

public class TabBattery extends Fragment {
    private TextView batteryInfo;
    private ProgressBar pb;

    /**
     * Runs on the main thread and writes straight into the bound views, so it relies on
     * onCreateView having set both fields before onResume registers it.
     */
    private final BroadcastReceiver batteryStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Every extra falls back to -1 when absent, so a missing level shows as "-1%" and
            // missing codes fall through to each helper's default text.
            int raw_level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int raw_voltage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, -1);

            int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);

            int plugType = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);

            int health = intent.getIntExtra(BatteryManager.EXTRA_HEALTH, -1);

            int raw_temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, -1);

            pb.setProgress(raw_level);

            // Temperature arrives in tenths of a degree Celsius and integer division truncates it,
            // so 345 gives 34°C, and Fahrenheit is computed from that truncated value: 34*9/5 =
            // 61, plus 32 gives 93°F.
            batteryInfo.setText(getString(R.string.battery_level) + raw_level + "%" + "\n\n"
                    + getString(R.string.battery_voltage) + raw_voltage + " mV" + "\n\n"
                    + getString(R.string.battery_status) + getStatusString(status) + " " + getPlugTypeString(plugType) + "\n\n"
                    + getString(R.string.battery_health) + getHealthString(health) + "\n\n"
                    + getString(R.string.battery_temp) + "[" + raw_temperature / 10 + "°C]" + " [" + ((raw_temperature / 10) * 9 / 5 + 32) + "°F]");
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View battery_view = inflater.inflate(R.layout.fragment_tab_battery, container, false);
        // These two fields are the only state the receiver touches.
        batteryInfo = battery_view.findViewById(R.id.batteryText);
        pb = battery_view.findViewById(R.id.progressbar);
        return battery_view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onResume() {

        super.onResume();

        IntentFilter batteryStatusFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);

        // The battery broadcast is sticky, so registering delivers the latest state at once and
        // the text is filled on every resume, not just on the next change.
        requireActivity().registerReceiver(batteryStatusReceiver, batteryStatusFilter);
    }

    @Override
    public void onPause() {

        super.onPause();

        // Pairs with the registration in onResume.
        requireActivity().unregisterReceiver(batteryStatusReceiver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    private String getPlugTypeString(int plugType) {

        // Any code other than AC, USB or wireless, including 0 for unplugged and the -1 fallback,
        // keeps this default.
        String value = getString(R.string.battery_not_charging_plug_type);

        switch (plugType) {
            case BatteryManager.BATTERY_PLUGGED_AC:
                value = getString(R.string.battery_AC);
                break;
            case BatteryManager.BATTERY_PLUGGED_USB:
                value = getString(R.string.battery_USB);
                break;
            case BatteryManager.BATTERY_PLUGGED_WIRELESS:
                value = getString(R.string.battery_wireless);
                break;
        }

        return value;
    }

    private String getHealthString(int health) {

        // Unlisted health codes, such as the -1 fallback, keep the unknown text.
        String value = getString(R.string.battery_health_unknown);

        switch (health) {
            case BatteryManager.BATTERY_HEALTH_GOOD:
                value = getString(R.string.battery_health_good);
                break;
            case BatteryManager.BATTERY_HEALTH_DEAD:
                value = getString(R.string.battery_health_dead);
                break;
            case BatteryManager.BATTERY_HEALTH_OVERHEAT:
                value = getString(R.string.battery_health_over_h);
                break;
            case BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE:
                value = getString(R.string.battery_health_over_v);
                break;
            case BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE:
                value = getString(R.string.battery_health_fail);
                break;
        }

        return value;
    }

    private String getStatusString(int status) {

        // Unlisted status codes, such as the -1 fallback, keep this default string.
        String value = getString(R.string.battery_health_unknown);

        switch (status) {
            case BatteryManager.BATTERY_STATUS_CHARGING:
                value = getString(R.string.battery_charging);
                break;
            case BatteryManager.BATTERY_STATUS_DISCHARGING:
                value = getString(R.string.battery_discharging);
                break;
            case BatteryManager.BATTERY_STATUS_FULL:
                value = getString(R.string.battery_full);
                break;
            case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
                value = getString(R.string.battery_not_charging);
                break;
        }

        return value;
    }

    interface OnFragmentInteractionListener {
    }
}
