/*
 * Builds a tab of read-only system facts: OS version and build, security patch, internal storage,
 * Play Services and Play Store versions and update times, and Java runtime properties.
 * onCreateView inflates the layout once and fills each TextView from a private helper. Each helper
 * queries Build, System properties, StatFs, PackageManager or a getprop child process. The only
 * live value is uptime: onResume looks up the uptime view and starts a one-second tick on
 * MyInnerHandler, each tick refreshes the text and reposts itself, and onPause removes the pending
 * tick. Two rows respond to taps: one opens the store app and the other opens the internal storage
 * settings screen.
 */
package com.talmedor.sysi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.os.SystemClock;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.format.DateUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Helper methods call getString or requireActivity, so they work only while the fragment is
 * attached to an activity.
 */
public class TabSystem extends Fragment {
    /**
     * Message code for the uptime tick; removeMessages in onPause matches on this value to stop
     * the chain.
     */
    private static final int EVENT_TICK = 1;

    /**
     * Uptime label, fetched from the activity's view tree in each onResume rather than from this
     * fragment's inflated view, and rewritten on every tick.
     */
    private TextView mUptime;

    /**
     * Created once with the fragment, so the same handler carries the tick chain across every
     * resume and pause cycle.
     */
    private MyInnerHandler mHandler = new MyInnerHandler(TabSystem.this);

    public TabSystem() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_tab_system, container, false);

        TextView osCodenameTxt = view.findViewById(R.id.osCodenameTxt);
        // Below Q the enum maps the API level to a codename; from Q on the row is hidden.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            osCodenameTxt.setText("Android " + Codenames.getCodename());
        } else {
            osCodenameTxt.setVisibility(View.GONE);
        }

        TextView osInfoTxt = view.findViewById(R.id.osInfoTxt);
        osInfoTxt.setText(getOsInfo());

        TextView osSecurityTxt = view.findViewById(R.id.osSecurityTxt);
        osSecurityTxt.setText(getString(R.string.security_patch) + Build.VERSION.SECURITY_PATCH);

        TextView buildTxt = view.findViewById(R.id.getBuild);
        // getProp falls back to "Not found" on an I/O error, so the row is hidden only when the
        // command prints an empty line.
        if (getProp().equalsIgnoreCase("")) {
            buildTxt.setVisibility(View.GONE);
        } else {
            buildTxt.setText(getString(R.string.OS6) + getProp());
        }

        // Internal Memory
        TextView intMemTxt = view.findViewById(R.id.intMemTxt);
        intMemTxt.setText(getIntMem());

        // Google Play Services
        TextView gServicesTxt = view.findViewById(R.id.gServicesTxt);
        // The version text is wrapped in a colored HTML link; fromHtml turns it into a URLSpan,
        // and LinkMovementMethod is what makes that span react to taps.
        gServicesTxt.setText(Html.fromHtml(getString(R.string.playservices) +
                "<font color=\"#1A73E8\"><a href=\"https://play.google.com/store/apps/details?id" +
                "=com.google.android.gms\">" + getServices() + "</a></font>"));
        gServicesTxt.setClickable(true);
        gServicesTxt.setMovementMethod(LinkMovementMethod.getInstance());

        // Google Play Services Last Updated
        TextView gServicesUpdatedTxt = view.findViewById(R.id.gServicesUpdatedTxt);
        // Each update-time row shows the unknown text instead when its package is not installed.
        gServicesUpdatedTxt.setText(getServicesUpdated());

        // Google Play Store Last Updated
        TextView gStoreUpdatedTxt = view.findViewById(R.id.gStoreUpdatedTxt);
        gStoreUpdatedTxt.setText(getStoreUpdated());

        // Google Play Store
        final TextView gStoreTxt = view.findViewById(R.id.gStoreTxt);
        // Compares with a literal rather than the not_installed resource; only on a match is the
        // row rendered as an external link, otherwise tapping opens the store's main activity.
        if (getStore().equals("not installed")) {
            gStoreTxt.setText(Html.fromHtml(getString(R.string.playstore) +
                    "<font color=\"#1A73E8\"><a href =\"https://www.apkmirror.com/apk/google-inc/" +
                    "google-play-store\">" + getStore() + "</a></font>"));
            gStoreTxt.setClickable(true);
            gStoreTxt.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            gStoreTxt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Explicit component in the store package; if it cannot be started,
                        // startActivity throws, the catch only logs, and the tap does nothing
                        // visible.
                        Intent storeIntent = new Intent(
                                "com.google.android.finsky.activities.MainActivity");
                        storeIntent.setClassName("com.android.vending",
                                "com.google.android.finsky.activities.MainActivity");
                        startActivity(storeIntent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            // Colors and underlines from index 12 to the end of the text, leaving its first 12
            // characters plain; getStore is called again for each bound, re-querying the package
            // manager each time.
            Spannable word = new SpannableString(getStore());
            word.setSpan(new ForegroundColorSpan(Color.parseColor("#1A73E8")),
                    12, getStore().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            word.setSpan(new UnderlineSpan(),
                    12, getStore().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            gStoreTxt.setText(word);
        }

        // Storage Settings
        final TextView storageSettingsTxt = view.findViewById(R.id.storageSettingsTxt);
        storageSettingsTxt.setText(storageSettings());
        // Opens the system internal storage settings screen; any failure is only logged.
        storageSettingsTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent(android.provider.Settings.ACTION_INTERNAL_STORAGE_SETTINGS);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // The whole label is styled as a link, so both spans run from 0 to the label's length.
        Spannable word = new SpannableString(storageSettings());
        word.setSpan(new ForegroundColorSpan(Color.parseColor("#1A73E8")),
                0, storageSettings().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        word.setSpan(new UnderlineSpan(),
                0, storageSettings().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        storageSettingsTxt.setText(word);

        // Java
        TextView javaInfoTxt = view.findViewById(R.id.javaInfoTxt);
        javaInfoTxt.setText(getJavaInfo());

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    // Handles the Uptime TextView
    private void liveUpdate() {
        // elapsedRealtime counts milliseconds since boot including deep sleep; dividing by 1000
        // gives seconds, e.g. 3725000 ms becomes 3725 s, which formatElapsedTime shows as 1:02:05.
        long time = SystemClock.elapsedRealtime();
        mUptime.setText(getString(R.string.uptime) + DateUtils.formatElapsedTime(time / 1000));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Looked up again on every resume because the view may have been recreated; the first tick
        // is delayed one second, so until then the label keeps its layout text.
        mUptime = requireActivity().findViewById(R.id.uptime);
        mHandler.sendEmptyMessageDelayed(EVENT_TICK, 1000);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removing the queued tick breaks the self-reposting chain; without it the handler would
        // keep updating after the fragment leaves the screen.
        mHandler.removeMessages(EVENT_TICK);
    }

    /**
     * Static nested class holding only a weak reference, so queued messages do not strongly hold
     * the fragment.
     */
    static class MyInnerHandler extends Handler {
        WeakReference<TabSystem> mFrag;

        MyInnerHandler(TabSystem tabSystem) {
            mFrag = new WeakReference<TabSystem>(tabSystem);
        }

        @Override
        public void handleMessage(Message msg) {
            TabSystem systemTab = mFrag.get();
            // Each EVENT_TICK refreshes the label and schedules the next tick a second later, so
            // ticks continue until onPause removes them; other message codes are ignored.
            switch (msg.what) {
                case EVENT_TICK:
                    systemTab.liveUpdate();
                    sendEmptyMessageDelayed(EVENT_TICK, 1000);
                    break;
            }
        }
    }

    // Gets OS information
    private String getOsInfo() {
        String sdkCodename = Build.VERSION.CODENAME;
        String sdkIncremental = Build.VERSION.INCREMENTAL;
        String relRel = Build.VERSION.RELEASE;
        // On Android these standard properties describe the Linux kernel the runtime is running
        // on.
        String kernelType = System.getProperty("os.name");
        String kernelVers = System.getProperty("os.version");

        // Both branches build the same six lines and differ only in the label resource used on the
        // first line.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return getString(R.string.android_version) + relRel + "\n" +
                    getString(R.string.api_level) + Build.VERSION.SDK_INT + "\n" +
                    getString(R.string.release) + sdkCodename + "\n" +
                    getString(R.string.incremental) + sdkIncremental + "\n" +
                    getString(R.string.kernel_type) + kernelType + "\n" +
                    getString(R.string.kernel_version) + kernelVers;

        } else {
            return getString(R.string.android) + relRel + "\n" +
                    getString(R.string.api_level) + Build.VERSION.SDK_INT + "\n" +
                    getString(R.string.release) + sdkCodename + "\n" +
                    getString(R.string.incremental) + sdkIncremental + "\n" +
                    getString(R.string.kernel_type) + kernelType + "\n" +
                    getString(R.string.kernel_version) + kernelVers;
        }
    }

    // Gets Internal Memory information
    private String getIntMem() {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getAbsolutePath());
        // Uses the int-returning StatFs getters, unlike the Long variants in getExtMem.
        long blockSize = stat.getBlockSize();
        long totalBlocks = stat.getBlockCount();
        long availableBlocks = stat.getAvailableBlocks();

        // The product and division happen in long arithmetic, so the MB count is truncated before
        // becoming a double; e.g. 4096-byte blocks times 15,000,000 blocks is 61,440,000,000
        // bytes, giving 58593 MB.
        double totalStorage = blockSize * totalBlocks / 1048576;
        double freeStorage = blockSize * availableBlocks / 1048576;
        // Used space is taken from the MB values before any conversion, so total, free and used
        // each pick their own unit independently.
        double usedStorage = totalStorage - freeStorage;
        String unit = " GB";
        String unit2 = " GB";
        String unit3 = " GB";

        String iPath = getString(R.string.path) + Environment.getDataDirectory().getAbsolutePath();

        // Values of 1024 MB or more are shown in GB with two decimals: 58593 * 100 / 1024 =
        // 5721.97, rounded to 5722 and divided by 100.0, gives 57.22 GB; smaller values keep their
        // MB number and switch the unit.
        if (totalStorage >= 1024) {
            totalStorage = Math.round((totalStorage * 100) / 1024) / 100.0;
        } else {
            unit = " MB";
        }

        if (freeStorage >= 1024) {
            freeStorage = Math.round((freeStorage * 100) / 1024) / 100.0;
        } else {
            unit2 = " MB";
        }

        if (usedStorage >= 1024) {
            usedStorage = Math.round((usedStorage * 100) / 1024) / 100.0;
        } else {
            unit3 = " MB";
        }

        return iPath +
                "\n" + getString(R.string.usable_storage) + totalStorage + unit +
                "\n" + getString(R.string.available_storage) + freeStorage + unit2 +
                "\n" + getString(R.string.used_storage) + usedStorage + unit3;
    }

    // Gets External Memory information
    public String getExtMem() {
        // Same conversion and unit rules as getIntMem, but for the primary external storage
        // directory and with the 64-bit StatFs getters.
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        long blockSize = stat.getBlockSizeLong();
        long blockTotals = stat.getBlockCountLong();
        long blockAvail = stat.getAvailableBlocksLong();

        // The long product keeps the whole expression in long arithmetic, so the MB value is again
        // truncated before the double conversion.
        double total = (blockTotals * blockSize) / (1024 * 1024);
        double free = (blockAvail * blockSize) / (1024 * 1024);
        double used = total - free;
        String unit = " GB";
        String unit2 = " GB";
        String unit3 = " GB";

        String ePath = getString(R.string.path) +
                Environment.getExternalStorageDirectory().getAbsolutePath();

        if (total >= 1024) {
            total = Math.round((total * 100) / 1024) / 100.0;
        } else {
            unit = " MB";
        }

        if (free >= 1024) {
            free = Math.round((free * 100) / 1024) / 100.0;
        } else {
            unit2 = " MB";
        }

        if (used >= 1024) {
            used = Math.round((used * 100) / 1024) / 100.0;
        } else {
            unit3 = " MB";
        }

        // The type label here is a fixed English string, while the other labels come from
        // resources.
        return "Type: SD Card" +
                "\n" + ePath +
                "\n" + getString(R.string.usable_storage) + total + unit +
                "\n" + getString(R.string.available_storage) + free + unit2 +
                "\n" + getString(R.string.used_storage) + used + unit3;
    }

    // Gets Google Play Services information
    private String getServices() {
        try {
            Context context = requireActivity();
            PackageManager pm = context.getPackageManager();
            // Flag 0 requests no extra package details; a missing package throws
            // NameNotFoundException, which is caught so the not-installed text is returned.
            PackageInfo pi = pm.getPackageInfo("com.google.android.gms", 0);
            return pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return getString(R.string.not_installed);
    }

    // Gets information on when Google Play Services was last updated
    private String getServicesUpdated() {
        // The pattern gives abbreviated month, day, year, 24-hour time and time-zone name in the
        // default locale and zone; lastUpdateTime is milliseconds since the epoch.
        SimpleDateFormat sdf = new SimpleDateFormat("MMM dd yyyy HH:mm z");
        try {
            Context context = requireActivity();
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo("com.google.android.gms", 0);
            return getString(R.string.lastupdate) + sdf.format(new Date(pi.lastUpdateTime));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return getString(R.string.unknown);
    }

    // Gets Google Play Store information
    private String getStore() {
        try {
            Context context = requireActivity();
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo("com.android.vending", 0);
            // On success the text starts with the playstore label followed by the version;
            // onCreateView styles this text from index 12 onward.
            return getString(R.string.playstore) + pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Same not_installed resource that getServices returns for a missing services package.
        return getString(R.string.not_installed);
    }

    // Gets information on when Google Play Store was last updated
    private String getStoreUpdated() {
        // Same date pattern and fallback as getServicesUpdated, applied to the store package.
        SimpleDateFormat sdf = new SimpleDateFormat("MMM dd yyyy HH:mm z");
        try {
            Context context = requireActivity();
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo("com.android.vending", 0);
            return getString(R.string.lastupdate) + sdf.format(new Date(pi.lastUpdateTime));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return getString(R.string.unknown);
    }

    // Gets Java VM information
    private String getJavaInfo() {
        String vendor = System.getProperty("java.specification.vendor");
        String name = System.getProperty("java.specification.name");
        String version = System.getProperty("java.specification.version");
        String vm = System.getProperty("java.vm.version");
        String libPath = System.getProperty("java.library.path");

        String running;
        // Classifies the runtime by the first character of java.vm.version: a value starting with
        // 2 is labeled ART, and anything else is labeled Dalvik.
        if (vm.startsWith("2")) {
            running = "ART";
        } else {
            running = "Dalvik";
        }

        return getString(R.string.java3) + running +
                "\n" + getString(R.string.java4) + vm +
                "\n" + getString(R.string.java5) + vendor +
                "\n" + getString(R.string.java6) + name +
                "\n" + getString(R.string.java7) + version +
                "\n" + getString(R.string.java8) + libPath;
    }

    // Reads the build display id via getprop.
    private String getProp() {
        // Returned as-is when exec or the read throws IOException; if the process prints nothing,
        // readLine yields null instead.
        String line = "Not found";
        BufferedReader input = null;
        try {
            // Runs getprop as a child process and keeps only the first output line; the read
            // blocks until that line or end of stream, on the UI thread because onCreateView calls
            // this method twice.
            java.lang.Process process = Runtime.getRuntime().exec("getprop ro.build.display.id");
            input = new BufferedReader(new InputStreamReader(process.getInputStream()));
            line = input.readLine();
            // The process is destroyed after one line, so any further output is discarded.
            process.destroy();
            input.close();
        } catch (IOException e) {
        }
        return line;
    }

    /**
     * Link label for the storage settings row; onCreateView calls this three times, once for the
     * text and twice for span bounds.
     */
    private String storageSettings() {
        return getString(R.string.storage7);
    }

    /**
     * Constants cover every API level from the first release up to Q, but getCodename returns only
     * five of them.
     */
    enum Codenames {
        BASE, BASE_1, Cupcake, Donut, Eclair, Eclair_MR1, Eclair_MR2, Froyo, Gingerbread,
        Gingerbread_MR1, Honeycomb, Honeycomb_MR1, Honeycomb_MR2, Ice_Cream_Sandwich,
        Ice_Cream_Sandwich_MR1, Jelly_Bean, Jelly_Bean_MR1, Jelly_Bean_MR2, KitKat, KitKat_Watch,
        Lollipop, Lollipop_MR1, Marshmallow, Nougat, Oreo, Pie, Q;

        public static Codenames getCodename() {
            // Maps the running API level to a constant; the minor releases of N and O share their
            // major release's name, and any level not listed, such as one below M, yields null.
            switch (Build.VERSION.SDK_INT) {
                case Build.VERSION_CODES.M:
                    return Marshmallow;
                case Build.VERSION_CODES.N:
                    return Nougat;
                case Build.VERSION_CODES.N_MR1:
                    return Nougat;
                case Build.VERSION_CODES.O:
                    return Oreo;
                case Build.VERSION_CODES.O_MR1:
                    return Oreo;
                case Build.VERSION_CODES.P:
                    // A build at API level P that reports the codename Q is a preview of Q, so it
                    // is labeled Q.
                    if (Build.VERSION.CODENAME.equals("Q")) {
                        return Q;
                    }
                    return Pie;
                case Build.VERSION_CODES.Q:
                    return Q;
            }
            return null;
        }
    }

    interface OnFragmentInteractionListener {}
}
