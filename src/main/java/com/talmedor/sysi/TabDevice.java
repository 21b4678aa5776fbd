/*
 * Shows hardware facts about the device on one screen, read from /proc and /sys files, Build
 * fields, display metrics and the getprop command. Fixed facts are computed once, when
 * onCreateView builds the layout. Free RAM, cached RAM and per-core frequencies are refreshed by a
 * handler tick every second. That tick is started in onResume, after the live views are looked up
 * in the activity, and cancelled in onPause. The host must implement the nested listener
 * interface, or attaching throws.
 */
package com.talmedor.sysi;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.Objects;

public class TabDevice extends Fragment {

    /**
     * Message code for the refresh tick; scheduling, handling and removal in onPause all match on
     * this one value.
     */
    private static final int EVENT_TICK = 1;


    /**
     * Has no methods; it is only a type the host must implement, which onAttach checks.
     */
    public interface OnFragmentInteractionListener {
    }
    /**
     * Rows for cores 0 to 11, assigned in onResume from the activity's view tree; liveUpdate
     * relies on them being set, so it may only run after onResume.
     */
    private TextView cpuFreq0, cpuFreq1, cpuFreq2, cpuFreq3, cpuFreq4, cpuFreq5, cpuFreq6, cpuFreq7, cpuFreq8, cpuFreq9, cpuFreq10, cpuFreq11;
    private TextView mFreeRam;
    private TextView mCached;
    /**
     * Created once per fragment instance and reused across every resume and pause cycle.
     */
    private MyInnerHandler mHandler;

    public TabDevice() {
        mHandler = new MyInnerHandler(this);
    }

    @SuppressLint("SetTextI18n")

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @SuppressLint("SetTextI18n")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_tab_device, container, false);
        TextView cpuClockSpeed = v.findViewById(R.id.cpuClockSpeed);
        // getCpuMin yields either an empty string or "min ~ ", so this reads like "300 ~ 2841
        // MHz", or just "2841 MHz" when the minimum is unreadable; if both max reads fail, it
        // reads "unknown MHz".
        cpuClockSpeed.setText(getString(R.string.CPU5) + getCpuMin() + cpuMax() + " MHz");
        TextView cpuTypeText = v.findViewById(R.id.cpuTypeTxt);
        cpuTypeText.setText(getCpuType());
        TextView cpuInstructionsText = v.findViewById(R.id.cpuInstructTxt);
        cpuInstructionsText.setText(getCpuInstructions());
        TextView cpuCoreCount = v.findViewById(R.id.cpuCoreCountTxt);
        // The count comes from the Java runtime and also picks which core cpuMax reads.
        cpuCoreCount.setText(getString(R.string.CPU7) + getNumberOfCores());
        TextView ramTotal =  v.findViewById(R.id.ramTotal);
        ramTotal.setText(getTotalRAM());
        TextView deviceInfoText = v.findViewById(R.id.deviceInfoTxt);
        deviceInfoText.setText(getDeviceInfo());
        TextView displayInfoText = v.findViewById(R.id.displayInfoTxt);
        displayInfoText.setText(getDisplayInfo());
        TextView displaySizeText = v.findViewById(R.id.displaySizeTxt);
        displaySizeText.setText(getDisplaySize());
        TextView displayDPIText = v.findViewById(R.id.displayDPITxt);
        displayDPIText.setText(getDPI());
        TextView basebandText = v.findViewById(R.id.getBaseband);
        // Each getProp call starts a separate getprop process, so this row costs two. Empty output
        // hides the row. Any other text is shown after the label, including "Not found" when the
        // command cannot be run.
        if (getProp("gsm.version.baseband").equalsIgnoreCase("")) {
            basebandText.setVisibility(View.GONE);
        } else {
            basebandText.setText(getString(R.string.baseband) + getProp("gsm.version.baseband"));
        }
        TextView cidText = v.findViewById(R.id.getCID);
        if (getProp("ro.boot.cid").equalsIgnoreCase("")) {
            cidText.setVisibility(View.GONE);
        } else {
            cidText.setText(getString(R.string.cid) + getProp("ro.boot.cid"));
        }

        return v;
    }
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Attaching to a context that does not implement the interface throws, so this fragment
        // can only live in such a host.
        if (!(context instanceof OnFragmentInteractionListener)) {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }



    /**
     * Runs once per tick. It reads /proc/meminfo twice and one frequency file per core. A
     * frequency reader may also hide its own row as a side effect.
     */
    private void liveUpdate() {
        mFreeRam.setText(getFreeRAM());
        mCached.setText(getCached());
        cpuFreq0.setText(getString(R.string.core0) + getCpuFrequency0());
        cpuFreq1.setText(getString(R.string.core1) + getCpuFrequency1());
        cpuFreq2.setText(getString(R.string.core2) + getCpuFrequency2());
        cpuFreq3.setText(getString(R.string.core3) + getCpuFrequency3());
        cpuFreq4.setText(getString(R.string.core4) + getCpuFrequency4());
        cpuFreq5.setText(getString(R.string.core5) + getCpuFrequency5());
        cpuFreq6.setText(getString(R.string.core6) + getCpuFrequency6());
        cpuFreq7.setText(getString(R.string.core7) + getCpuFrequency7());
        cpuFreq8.setText(getString(R.string.core8) + getCpuFrequency8());
        cpuFreq9.setText(getString(R.string.core9) + getCpuFrequency9());
        cpuFreq10.setText(getString(R.string.core10) + getCpuFrequency10());
        cpuFreq11.setText(getString(R.string.core11) + getCpuFrequency11());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Looked up through the activity rather than the fragment view. By onResume the fragment's
        // layout is attached, so these ids resolve there.
        mFreeRam = requireActivity().findViewById(R.id.ramFree);
        mCached = requireActivity().findViewById(R.id.ramCache);
        cpuFreq0 = requireActivity().findViewById(R.id.cpuFreq0);
        cpuFreq1 = requireActivity().findViewById(R.id.cpuFreq1);
        cpuFreq2 = requireActivity().findViewById(R.id.cpuFreq2);
        cpuFreq3 = requireActivity().findViewById(R.id.cpuFreq3);
        cpuFreq4 = requireActivity().findViewById(R.id.cpuFreq4);
        cpuFreq5 = requireActivity().findViewById(R.id.cpuFreq5);
        cpuFreq6 = requireActivity().findViewById(R.id.cpuFreq6);
        cpuFreq7 = requireActivity().findViewById(R.id.cpuFreq7);
        cpuFreq8 = requireActivity().findViewById(R.id.cpuFreq8);
        cpuFreq9 = requireActivity().findViewById(R.id.cpuFreq9);
        cpuFreq10 = requireActivity().findViewById(R.id.cpuFreq10);
        cpuFreq11 = requireActivity().findViewById(R.id.cpuFreq11);
        // Starts the chain: the first refresh comes after 100 ms, and each handled tick posts the
        // next one.
        mHandler.sendEmptyMessageDelayed(EVENT_TICK, 100);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Drops any pending tick, which ends the chain; without it liveUpdate would keep running
        // while the fragment is paused.
        mHandler.removeMessages(EVENT_TICK);
    }

    static class MyInnerHandler extends Handler {
        /**
         * A weak reference, so queued messages do not keep the fragment reachable; get() returns
         * null once the fragment has been collected.
         */
        WeakReference<TabDevice> mFrag;

        MyInnerHandler(TabDevice tabDevice) {
            mFrag = new WeakReference<>(tabDevice);
        }

        @Override
        public void handleMessage(Message msg) {
            TabDevice tabDevice = mFrag.get();
            switch (msg.what) {
                case EVENT_TICK:
                    // The next tick is posted only after the refresh finishes, so the period is
                    // one second plus the time the refresh takes.
                    tabDevice.liveUpdate();
                    sendEmptyMessageDelayed(EVENT_TICK, 1000);
            }
        }
    }

    @SuppressLint("SetTextI18n")
    @NonNull
    private String getCpuType() {
        /*  This is a hack and is not 100% accurate.
         */

        RandomAccessFile vfile = null;
        // These hold the first, second and fifth lines of /proc/cpuinfo; the third and fourth
        // lines are read and discarded.
        String line = null;    //  Processors
        String line1 = null;   //  CPU Information
        String line2 = null;   //  Model Name

        try {
            vfile = new RandomAccessFile("/proc/cpuinfo", "r");
            line = vfile.readLine();
            line1 = vfile.readLine();
            vfile.readLine();
            vfile.readLine();
            line2 = vfile.readLine();
            vfile.close();
        } catch (IOException ex) {
            ex.printStackTrace();
        }

        // An empty file or a failed read leaves one of the first two lines null, so the generic
        // CPU8 text is returned.
        if (line == null) {
            return getString(R.string.CPU8);
        } else if (line1 == null) {
            return getString(R.string.CPU8);
        }

        // Digits of the first line; "0" means it only numbers processor 0
        String processor = line.replaceAll("[^\\d.]", "");
        // If the first line is a "processor : 0" entry, the second line is taken as the CPU
        // description. The fifth line's model name is added only when that line actually contains
        // "model name".
        if (processor.equals("0") && line2 != null && line2.contains("model name")) {
            // indexOf returns -1 when there is no colon, so the +1 keeps the whole line from index
            // 0.
            line1 = line1.substring(line1.indexOf(":") + 1);
            line2 = line2.substring(line2.indexOf(":") + 1);
            line1 = line1.trim();
            line2 = line2.trim();
            return getString(R.string.CPU2) + line1 + "\n" + getString(R.string.CPU9) + line2;
        }
        if (processor.equals("0")) {
            line1 = line1.substring(line1.indexOf(":") + 1);
            line1 = line1.trim();
            return getString(R.string.CPU2) + line1;
        }
        // When the first line does not reduce to "0", its own value is shown. For example,
        // "Processor : AArch64 Processor rev 4 (aarch64)" reduces to "64464", so the text after
        // the colon is used.
        line = line.substring(line.indexOf(":") + 1);
        line = line.trim();
        return getString(R.string.CPU2) + line;
    }

    @NonNull
    private static String getCpuMin() {
        // Reads core 0's minimum frequency in kHz. Only IOException is caught, so text that is not
        // a number makes Integer.parseInt throw to the caller.
        RandomAccessFile vfile = null;
        String line = null;

        try {
            vfile = new RandomAccessFile("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_min_freq", "r");
            line = vfile.readLine();
            vfile.close();
        } catch (IOException ex) {
            ex.printStackTrace();
        }

        if (line == null) {
            return "";
        }
        line = line.replace("\n", "");
        // kHz to whole MHz by integer division; 300000 gives 300, and 300999 also gives 300.
        line = String.valueOf(Integer.parseInt(line) / 1000);
        line = line + " ~ ";
        return line;
    }

    private int getNumberOfCores() {
        return Runtime.getRuntime().availableProcessors();
    }

    @NonNull
    private String cpuMax() {
        // The highest core index is the processor count minus one; with 8 processors this reads
        // cpu7.
        String lastCore = String.valueOf(getNumberOfCores() - 1);
        String cpuMax;
        BufferedReader reader = null;

        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(new File("/sys/devices/system/cpu/cpu" + lastCore + "/cpufreq/cpuinfo_max_freq"))));
            cpuMax = String.valueOf(Integer.parseInt(reader.readLine()) / 1000);
            reader.close();
            return cpuMax;
        } catch (Exception c) {
            c.printStackTrace();
            try {
                reader = new BufferedReader(new InputStreamReader(new FileInputStream(new File("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq"))));
                cpuMax = String.valueOf(Integer.parseInt(reader.readLine()) / 1000);
                reader.close();
                return cpuMax;
            } catch (Exception c1) {
                c1.printStackTrace();
                return "unknown";
            }
        }
    }

    @NonNull
    private String getCpuInstructions() {
        String[] abi = Build.SUPPORTED_ABIS;
        // Arrays.toString formats the ABI list as comma-separated values inside square brackets.
        return getString(R.string.CPU3) + Arrays.toString(abi);
    }

/**
 * All twelve cores follow the same scheme. An unreadable file gives "stopped" while the core index
 * is below the processor count; otherwise the row is hidden. A reading of 1804800 gives 1804800 /
 * 1000 = 1804 MHz.
 */
private String getCpuFrequency0() {
    RandomAccessFile vfile = null;
    String line = null;
    try {
        vfile = new RandomAccessFile("/sys/devices/system/cpu/cpu0/cpufreq/scaling_cur_freq", "r");
        line = vfile.readLine();
        vfile.close();
    } catch (IOException ex) {
        ex.printStackTrace();
    }
    // The threshold is the core index plus one. An unreadable file means "stopped" only while that
    // many processors are reported. Otherwise the row is hidden here, and the returned "GONE"
    // lands in the hidden view.
    if (line == null && 1 <= Runtime.getRuntime().availableProcessors()) {
        return "stopped";
    } else if (line == null) {
        cpuFreq0.setVisibility(View.GONE);
        return "GONE";
    }
    // Keeps only digits and dots before parsing; a trailing newline or space would otherwise make
    // parseInt fail.
    line = line.replaceAll("[^\\d.]", "");
    // The division is on ints, so it already truncates: 1804999 gives 1804, and Math.round only
    // ever sees a whole number.
    line = String.valueOf(Math.round(Integer.parseInt(line) / 1000)) + " MHz";
    return line;
}

    private String getCpuFrequency1() {
        RandomAccessFile vfile = null;
        String line = null;
        try {
            vfile = new RandomAccessFile("/sys/devices/system/cpu/cpu1/cpufreq/scaling_cur_freq", "r");
            line = vfile.readLine();
            vfile.close();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        // Same scheme as core 0, with cpu1 and a threshold of 2 processors.
        if (line == null && 2 <= Runtime.getRuntime().availableProcessors()) {
            return "stopped";
        } else if (line == null) {
            cpuFreq1.setVisibility(View.GONE);
            return "GONE";
        }
        line = line.replaceAll("[^\\d.]", "");
        line = String.valueOf(Math.round(Integer.parseInt(line) / 1000)) + " MHz";
        return line;
    }

    private String getCpuFrequency2() {
        RandomAccessFile vfile = null;
        String line = null;
        try {
            vfile = new RandomAccessFile("/sys/devices/system/cpu/cpu2/cpufreq/scaling_cur_freq", "r");
            line = vfile.readLine();
            vfile.close();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        // With 2 processors reported, a failed read for cpu2 fails 3 <= 2, so this row is hidden
        // instead of showing "stopped".
        if (line == null && 3 <= Runtime.getRuntime().availableProcessors()) {
            return "stopped";
        } else if (line == null) {
            cpuFreq2.setVisibility(View.GONE);
            return "GONE";
        }
        line = line.replaceAll("[^\\d.]", "");
        line = String.valueOf(Math.round(Integer.parseInt(line) / 1000)) + " MHz";
        return line;
    }

    private String getCpuFrequency3() {
        RandomAccessFile vfile = null;
        String line = null;
        try {
            vfile = new RandomAccessFile("/sys/devices/system/cpu/cpu3/cpufreq/scaling_cur_freq", "r");
            line = vfile.readLine();
            vfile.close();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        if (line == null && 4 <= Runtime.getRuntime().availableProcessors()) {
            return "stopped";
        } else if (line == null) {
            cpuFreq3.setVisibility(View.GONE);
            return "GONE";
        }
        line = line.replaceAll("[^\\d.]", "");
        line = String.valueOf(Math.round(Integer.parseInt(line) / 1000)) + " MHz";
        return line;
    }

    private String getCpuFrequency4() {
        RandomAccessFile vfile = null;
        String line = null;
        try {
            vfile = new RandomAccessFile("/sys/devices/system/cpu/cpu4/cpufreq/scaling_cur_freq", "r");
            line = vfile.readLine();
            vfile.close();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        if (line == null && 5 <= Runtime.getRuntime().availableProcessors()) {
            return "stopped";
        } else if (line == null) {
            cpuFreq4.setVisibility(View.GONE);
            return "GONE";
        }
        line = line.replaceAll("[^\\d.]", "");
        line = String.valueOf(Math.round(Integer.parseInt(line) / 1000)) + " MHz";
        return line;
    }

    private String getCpuFrequency5() {
        RandomAccessFile vfile = null;
        String line = null;
        try {
            vfile = new RandomAccessFile("/sys/devices/system/cpu/cpu5/cpufreq/scaling_cur_freq", "r");
            line = vfile.readLine();
            vfile.close();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        if (line == null && 6 <= Runtime.getRuntime().availableProcessors()) {
            return "stopped";
        } else if (line == null) {
            cpuFreq5.setVisibility(View.GONE);
            return "GONE";
        }
        line = line.replaceAll("[^\\d.]", "");
        line = String.valueOf(Math.round(Integer.parseInt(line) / 1000)) + " MHz";
        return line;
    }

    private String getCpuFrequency6() {
        RandomAccessFile vfile = null;
        String line = null;
        try {
            vfile = new RandomAccessFile("/sys/devices/system/cpu/cpu6/cpufreq/scaling_cur_freq", "r");
            line = vfile.readLine();
            vfile.close();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        // The cpu6 row is kept as "stopped" only on devices reporting at least 7 processors.
        if (line == null && 7 <= Runtime.getRuntime().availableProcessors()) {
            return "stopped";
        } else if (line == null) {
            cpuFreq6.setVisibility(View.GONE);
            return "GONE";
        }
        line = line.replaceAll("[^\\d.]", "");
        line = String.valueOf(Math.round(Integer.parseInt(line) / 1000)) + " MHz";
        return line;
    }

    private String getCpuFrequency7() {
        RandomAccessFile vfile = null;
        String line = null;
        try {
            vfile = new RandomAccessFile("/sys/devices/system/cpu/cpu7/cpufreq/scaling_cur_freq", "r");
            line = vfile.readLine();
            vfile.close();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        if (line == null && 8 <= Runtime.getRuntime().availableProcessors()) {
            return "stopped";
        } else if (line == null) {
            cpuFreq7.setVisibility(View.GONE);
            return "GONE";
        }
        line = line.replaceAll("[^\\d.]", "");
        line = String.valueOf(Math.round(Integer.parseInt(line) / 1000)) + " MHz";
        return line;
    }

    private String getCpuFrequency8() {
        RandomAccessFile vfile = null;
        String line = null;
        try {
            vfile = new RandomAccessFile("/sys/devices/system/cpu/cpu8/cpufreq/scaling_cur_freq", "r");
            line = vfile.readLine();
            vfile.close();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        if (line == null && 9 <= Runtime.getRuntime().availableProcessors()) {
            return "stopped";
        } else if (line == null) {
            cpuFreq8.setVisibility(View.GONE);
            return "GONE";
        }
        line = line.replaceAll("[^\\d.]", "");
        line = String.valueOf(Math.round(Integer.parseInt(line) / 1000)) + " MHz";
        return line;
    }

    private String getCpuFrequency9() {
        RandomAccessFile vfile = null;
        String line = null;
        try {
            vfile = new RandomAccessFile("/sys/devices/system/cpu/cpu9/cpufreq/scaling_cur_freq", "r");
            line = vfile.readLine();
            vfile.close();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        if (line == null && 10 <= Runtime.getRuntime().availableProcessors()) {
            return "stopped";
        } else if (line == null) {
            cpuFreq9.setVisibility(View.GONE);
            return "GONE";
        }
        line = line.replaceAll("[^\\d.]", "");
        line = String.valueOf(Math.round(Integer.parseInt(line) / 1000)) + " MHz";
        return line;
    }

    private String getCpuFrequency10() {
        RandomAccessFile vfile = null;
        String line = null;
        try {
            vfile = new RandomAccessFile("/sys/devices/system/cpu/cpu10/cpufreq/scaling_cur_freq", "r");
            line = vfile.readLine();
            vfile.close();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        // The cpu10 row needs at least 11 reported processors to stay visible when its file is
        // unreadable.
        if (line == null && 11 <= Runtime.getRuntime().availableProcessors()) {
            return "stopped";
        } else if (line == null) {
            cpuFreq10.setVisibility(View.GONE);
            return "GONE";
        }
        line = line.replaceAll("[^\\d.]", "");
        line = String.valueOf(Math.round(Integer.parseInt(line) / 1000)) + " MHz";
        return line;
    }

    private String getCpuFrequency11() {
        RandomAccessFile vfile = null;
        String line = null;
        try {
            vfile = new RandomAccessFile("/sys/devices/system/cpu/cpu11/cpufreq/scaling_cur_freq", "r");
            line = vfile.readLine();
            vfile.close();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        // The last row, cpu11, needs all 12 processors reported; on a device with 8, a failed read
        // hides it.
        if (line == null && 12 <= Runtime.getRuntime().availableProcessors()) {
            return "stopped";
        } else if (line == null) {
            cpuFreq11.setVisibility(View.GONE);
            return "GONE";
        }
        line = line.replaceAll("[^\\d.]", "");
        line = String.valueOf(Math.round(Integer.parseInt(line) / 1000)) + " MHz";
        return line;
    }

    @SuppressLint("SetTextI18n")
    @NonNull
    private String getFreeRAM() {
        RandomAccessFile vfile = null;
        String memFree = null;
        String buffers = null;
        String cached = null;

        try {
            // Relies on /proc/meminfo listing MemTotal, MemFree, MemAvailable, Buffers and Cached
            // as its first five lines, in that order.
            vfile = new RandomAccessFile("/proc/meminfo", "r");
            vfile.readLine();
            memFree = vfile.readLine();
            vfile.readLine(); // MemAvailable already counts MemFree: Buffers and Cached follow
            buffers = vfile.readLine();
            cached = vfile.readLine();
            vfile.close();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        // A file shorter than five lines, or a failed read, gives the memory5 fallback text.
        if (memFree == null) {
            return getString(R.string.memory5);
        } else if (buffers == null) {
            return getString(R.string.memory5);
        } else if (cached == null) {
            return getString(R.string.memory5);
        }
        memFree = memFree.replaceAll("[^\\d.]", "");
        // Each term is converted from kB to MB on its own before summing, so the truncation
        // happens three times. For example, MemFree 102400 kB gives 100, Buffers 2047 kB gives 1,
        // Cached 512000 kB gives 500, for a total of 601 MB.
        memFree = String.valueOf(Math.round(Integer.parseInt(memFree) / 1024));
        buffers = buffers.replaceAll("[^\\d.]", "");
        buffers = String.valueOf(Math.round(Integer.parseInt(buffers) / 1024));
        cached = cached.replaceAll("[^\\d.]", "");
        cached = String.valueOf(Math.round(Integer.parseInt(cached) / 1024));

        // Summed as long, though each term was already parsed from an int-sized kB value.
        long freeMem = Long.parseLong(memFree) + Long.parseLong(buffers) + Long.parseLong(cached);
        memFree = getString(R.string.memory4) + freeMem + " MB";
        return memFree;
    }

    @SuppressLint("SetTextI18n")
    @NonNull
    private String getTotalRAM() {
        RandomAccessFile memoryFile = null;
        String line = null;
        try {
            memoryFile = new RandomAccessFile("/proc/meminfo", "r");
            // MemTotal is the first line of /proc/meminfo; only that line is read.
            line = memoryFile.readLine();
            memoryFile.close();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        if (line == null) {
            return getString(R.string.memory6);
        }
        line = line.replaceAll("[^\\d.]", "");
        // The division is on ints, so it truncates: 3915844 kB gives 3824 MB.
        long total = Math.round(Integer.parseInt(line) / 1024);
        line = getString(R.string.memory3) + total + " MB";
        return line;
    }

    @SuppressLint("SetTextI18n")
    private String getCached() {
        RandomAccessFile vfile = null;
        String memFree = null;
        String memAvailable = null;
        String buffers = null;
        String cached = null;

        try {
            vfile = new RandomAccessFile("/proc/meminfo", "r");
            vfile.readLine();
            memFree = vfile.readLine();
            memAvailable = vfile.readLine();
            buffers = vfile.readLine();
            cached = vfile.readLine();
            vfile.close();
        } catch (IOException ex) {
           ex.printStackTrace();
        }

        // All four lines after MemTotal must be present, or the memory8 fallback is returned, even
        // though only the Cached line is shown.
        if  (memFree == null) {
            return getString(R.string.memory8);
        } else if (memAvailable == null) {
            return getString(R.string.memory8);
        } else if (buffers == null) {
            return getString(R.string.memory8);
        } else if (cached == null) {
            return getString(R.string.memory8);
        }
        memFree = memFree.replaceAll("[^\\d.]", "");
        memFree = String.valueOf(Math.round(Integer.parseInt(memFree) / 1024));
        memAvailable = memAvailable.replaceAll("[^\\d.]", "");
        memAvailable = String.valueOf(Math.round(Integer.parseInt(memAvailable) / 1024));
        buffers = buffers.replaceAll("[^\\d.]", "");
        buffers = String.valueOf(Math.round(Integer.parseInt(buffers) / 1024));
        cached = cached.replaceAll("[^\\d.]", "");
        cached = String.valueOf(Math.round(Integer.parseInt(cached) / 1024));

        // Only the fifth line reaches the text; 1536000 kB shows as 1500 MB.
        cached = getString(R.string.memory7) + Long.parseLong(cached) + " MB";
        return cached;
    }

    @SuppressLint("SetTextI18n")
    @NonNull
    private String getDisplayInfo() {
        WindowManager windowManager = (WindowManager) requireActivity().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dMetrics = new DisplayMetrics();
        // getRealMetrics gives the full display size in pixels, without subtracting system
        // decorations, and width and height follow the current rotation.
        Objects.requireNonNull(windowManager).getDefaultDisplay().getRealMetrics(dMetrics);
        int width = dMetrics.widthPixels;
        int height = dMetrics.heightPixels;
        return getString(R.string.display2) + width + " x " + height;
    }

    @SuppressLint("SetTextI18n")
    @NonNull
    private String getDisplaySize() {
        DisplayMetrics dMetrics = new DisplayMetrics();
        requireActivity().getWindowManager().getDefaultDisplay().getRealMetrics(dMetrics);
        // Pixels divided by the physical dots per inch on each axis give the screen's width and
        // height in inches.
        double wi = dMetrics.widthPixels / dMetrics.xdpi;
        double hi = dMetrics.heightPixels / dMetrics.ydpi;
        double x = Math.pow(wi, 2);
        double y = Math.pow(hi, 2);
        // The diagonal follows from Pythagoras. For example, 1080 x 2340 at 400 dpi on both axes
        // gives 2.7 and 5.85 inches, and sqrt(7.29 + 34.2225) is about 6.44.
        double screenSize = Math.sqrt(x + y);
        // String.format uses the default locale, so the decimal separator may be a comma.
        String displaySize = String.format("%.2f", screenSize);
        displaySize = getString(R.string.display3) + displaySize + getString(R.string.display5);
        return displaySize;
    }

    @NonNull
    private String getDPI() {
        // Taken from the resources' display metrics, not the real metrics used above; each value
        // is rounded to the nearest whole dpi.
        float dpiX = getResources().getDisplayMetrics().xdpi;
        float dpiY = getResources().getDisplayMetrics().ydpi;
        String xdpiStr = String.valueOf(Math.round(dpiX));
        String ydpiStr = String.valueOf(Math.round(dpiY));
        return "Xdpi: " + xdpiStr + "\nYdpi: " + ydpiStr;
    }

    @NonNull
    private String getDeviceInfo() {
        String board = Build.BOARD;
        String brand = Build.BRAND;
        String device = Build.DEVICE;
        String hardware = Build.HARDWARE;
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        String product = Build.PRODUCT;
        String bootLoader = Build.BOOTLOADER;
        // One labelled Build field per line, with no trailing newline after the bootloader.
        return getString(R.string.dinfo1) + model + "\n" +
                getString(R.string.dinfo2) + manufacturer + "\n" +
                getString(R.string.dinfo3) + brand + "\n" +
                getString(R.string.dinfo4) + product + "\n" +
                getString(R.string.dinfo5) + device + "\n" +
                getString(R.string.dinfo6) + hardware + "\n" +
                getString(R.string.dinfo7) + board + "\n" +
                getString(R.string.dinfo8) + bootLoader;
    }


    @NonNull
    private String getProp(String property) {
        // This default survives only when starting the process or reading from it throws an
        // IOException. A property that is not set comes back as an empty line, which onCreateView
        // uses to hide rows.
        String line = "Not found";
        String cmd = "getprop " + property;
        Process process;
        BufferedReader reader;
        try {
            // Runs the getprop command as a child process and keeps only the first line of its
            // standard output; the process is destroyed once that line is read.
            process = Runtime.getRuntime().exec(cmd);
            reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            line = reader.readLine();
            process.destroy();
            reader.close();
        } catch (IOException ex) {
        }
        return line;
    }

}
