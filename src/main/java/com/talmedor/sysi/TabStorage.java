package com.talmedor.sysi;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * "Storage" fragment.
 *
 *  Uses StatFs block counts and block sizes to show total, available and used space
 *  of the internal data directory and the external storage directory.
 *  Sizes are computed in MB (1024 * 1024 bytes) and shown in GB from 1024 MB upwards.
 */

public class TabStorage extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private TextView intMem;
    private TextView extMem;
    private TextView removableMem;
    private OnFragmentInteractionListener mListener;

    public TabStorage() {
        // Required empty public constructor
    }

    /**
     * Values go into the arguments Bundle so they are restored when the system recreates the
     * fragment through the empty constructor.
     */
    public static TabStorage newInstance(String param1, String param2) {
        TabStorage fragment = new TabStorage();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment was built with the constructor instead of
        // newInstance; both fields then stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_tab_storage, container, false);

        // ************************************************************
        //------------------------------------------------------------
        //  Internal Memory  STORAGE Information display.
        //------------------------------------------------------------
        // ************************************************************
        intMem = v.findViewById(R.id.intMemTxt);
        // StatFs is queried each time the view is created, so the figures are current as of that
        // moment and never refresh while it is shown.
        intMem.setText(getIntMem());

        // ************************************************************
        //------------------------------------------------------------
        //  External Memory  STORAGE Information display.
        //------------------------------------------------------------
        // ************************************************************
        extMem = v.findViewById(R.id.extMemTxt);
        extMem.setText(getExtMem());

        // ************************************************************
        //------------------------------------------------------------
        //  Removable Memory  STORAGE Information display.
        //------------------------------------------------------------
        // ************************************************************
        removableMem = v.findViewById(R.id.remMemTxt);
        removableMem.setText(getRemovableMem());

       return v;
    }

    public void onButtonPressed(Uri uri) {
        // Nothing is delivered unless an activity is currently attached.
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity must implement OnFragmentInteractionListener; the cast fails at
            // attach time rather than on the first button press.
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            // Rethrown with the activity named so the failing host is visible in the crash
            // message.
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so onButtonPressed becomes a no-op once the fragment is no longer attached.
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }


    public String getIntMem() {
        StatFs intStats = new StatFs(Environment.getDataDirectory().getAbsolutePath());
        // The int results of these getters are widened to long, so the block product below is
        // computed in long.
        long intBlockSize = intStats.getBlockSize();
        long sysiTotalBlocks =  intStats.getBlockCount();
        long sysiAvailableBlocks = intStats.getAvailableBlocks();
        // The product and the division are both long arithmetic, so the fraction of a MB is
        // dropped before widening to double; 1,572,863 bytes gives 1, not 1.5.
        double sysiTotal = (sysiTotalBlocks * intBlockSize) / (1024 * 1024);       // bytes to whole MB (1024 * 1024 bytes)
        double sysiAvailable = (sysiAvailableBlocks * intBlockSize) / (1024 * 1024);       // bytes to whole MB (1024 * 1024 bytes)
        // Used space is taken from the whole-MB values before any GB conversion, so both operands
        // are still in MB here.
        double sysiUsed = sysiTotal - sysiAvailable;    // Calculate difference between the two...
        String sysiIntDataDirPath = "Path: " + Environment.getDataDirectory().getAbsolutePath();
        String sysiIntTotalUnit = " MB";
        String sysiIntAvailableUnit = " MB";
        String sysiIntUsedUnit = " MB";

        // ************************************************************
        //------------------------------------------------------------
        // Round the Storage numbers to ensure easy readability!
        // (!!!-----Used for GB calculation-----!!!)
        //------------------------------------------------------------
        // Usable Space
        if (sysiTotal >= 1024)                                                      // GB Conversion
        {
            sysiIntTotalUnit = " GB";
            // Scaling by 100 before rounding keeps two decimals: 1536 MB gives 150, then 1.5 GB;
            // 2000 MB gives 195.3125, rounded 195, then 1.95 GB.
            sysiTotal = sysiTotal * 100 / 1024;                                     // GB Conversion
            sysiTotal = Math.round(sysiTotal) / 100d;                               // Round to two decimals
        }
        // Available Space
        if (sysiAvailable >= 1024)                                                  // GB Conversion
        {
            sysiIntAvailableUnit = " GB";
            sysiAvailable = sysiAvailable * 100 / 1024;                             // GB Conversion
            sysiAvailable = Math.round(sysiAvailable) / 100d;                       // Round to two decimals
        }
        // Used Space
        if (sysiUsed >= 1024)                                                       // GB Conversion
        {
            sysiIntUsedUnit = " GB";
            sysiUsed = sysiUsed * 100 / 1024;                                       // GB Conversion
            sysiUsed = Math.round(sysiUsed) / 100d;                                 // Round to two decimals
        }
        // ************************************************************
        //------------------------------------------------------------
        // Concatenate Internal Memory string!
        //------------------------------------------------------------
        //************************************************************
        String sysiIntMemInfo =
                sysiIntDataDirPath                                  // Path
                        + "\nUsable Space: " + sysiTotal             // Total Storage
                        + sysiIntTotalUnit
                        + "\nAvailable: " + sysiAvailable            // Free Storage
                        + sysiIntAvailableUnit
                        + "\nUsed: " + sysiUsed + sysiIntUsedUnit    // Used Storage
        ;
        // ************************************************************
        //------------------------------------------------------------
        // Display Internal Memory information!
        //------------------------------------------------------------
        // ************************************************************
        return sysiIntMemInfo;
    }

    public String getExtMem() {

        StatFs extStats = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());
        long extBlockSize = extStats.getBlockSizeLong();
        long sysiTotalBlocks =  extStats.getBlockCountLong();
        long sysiAvailableBlocks = extStats.getAvailableBlocksLong();
        // Same whole-MB truncation as the internal figure; the long getters keep block counts of
        // large volumes from being cut to int.
        double sysiTotal = (sysiTotalBlocks * extBlockSize) / (1024 * 1024);       // bytes to whole MB (1024 * 1024 bytes)
        double sysiAvailable = (sysiAvailableBlocks * extBlockSize) / (1024 * 1024);        // bytes to whole MB (1024 * 1024 bytes)
        double sysiUsed = sysiTotal - sysiAvailable;    // Calculate difference between the two...
        String sysiExtDataDirPath = "Path: " + Environment.getExternalStorageDirectory().getAbsolutePath();
        String sysiExtTotalUnit = " MB";
        String sysiExtAvailableUnit = " MB";
        String sysiExtUsedUnit = " MB";

        // ************************************************************
        //------------------------------------------------------------
        // Round the Storage numbers to ensure easy readability!
        // (!!!-----Used for GB calculation-----!!!)
        //------------------------------------------------------------
        // Usable Space
        if (sysiTotal >= 1024)                                                                  // GB Conversion
        {
            sysiExtTotalUnit = " GB";
            sysiTotal = sysiTotal * 100 / 1024;                                                 // GB Conversion
            sysiTotal = Math.round(sysiTotal) / 100d;                                           // Round to two decimals
        }
        // Available Space
        if (sysiAvailable >= 1024)                                                              // GB Conversion
        {
            sysiExtAvailableUnit = " GB";
            sysiAvailable = sysiAvailable * 100 / 1024;                                         // GB Conversion
            sysiAvailable = Math.round(sysiAvailable) / 100d;                                   // Round to two decimals
        }
        // Used Space
        if (sysiUsed >= 1024)                                                                   // GB Conversion
        {
            sysiExtUsedUnit = " GB";
            sysiUsed = sysiUsed * 100 / 1024;                                                   // GB Conversion
            sysiUsed = Math.round(sysiUsed) / 100d;                                             // Round to two decimals
        }
        // ************************************************************
        //------------------------------------------------------------
        // Concatenate External Memory string!
        //------------------------------------------------------------
        //************************************************************
        String sysiExtMemInfo =
                "Type: Emulated SD Card (Android 4.0+)"
                        + "\n" + sysiExtDataDirPath                                  // Path
                        + "\nUsable Space: " + sysiTotal             // Total Storage
                        + sysiExtTotalUnit
                        + "\nAvailable: " + sysiAvailable            // Free Storage
                        + sysiExtAvailableUnit
                        + "\nUsed: " + sysiUsed + sysiExtUsedUnit    // Used storage
        ;

        // ************************************************************
        //------------------------------------------------------------
        // Display External Memory information!
        //------------------------------------------------------------
        // ************************************************************
        return sysiExtMemInfo;
    }
    /**
     * Scans mount output for the mount point of a FAT-type volume; returns an empty string when
     * none matches or when running the command throws.
     */
    private static String extRemovablePath() {
        String sysiExtRemovablePath = "";
        Runtime sysiRuntime = Runtime.getRuntime();
        Process sysiProcess = null;
        try {
            sysiProcess = sysiRuntime.exec("mount");
            InputStream sysiInputStream = sysiProcess.getInputStream();
            InputStreamReader sysiInputStreamReader = new InputStreamReader(sysiInputStream);
            BufferedReader sysiBufferedReader = new BufferedReader(sysiInputStreamReader);
            String line = "";

            while ((line = sysiBufferedReader.readLine()) != null) {
                // Secure and asec lines are skipped before the fat test, so they never set the
                // result even when they contain "fat".
                if(line.contains("secure")) continue;
                if(line.contains("asec")) continue;

                // contains() matches any substring, so "vfat" and "exfat" lines match too; when
                // several lines match, the last one wins.
                if(line.contains("fat")){//we should also read fuse but not here
                    String[] pars = line.split(" ");
                    if(pars != null)
                    {
                        if (pars.length > 1){
                            // The second space-separated field is taken as the mount point; lines
                            // with fewer than two fields leave the previous result.
                            sysiExtRemovablePath = pars[1];
                        }
                    }
                    continue;
                }
                if(line.contains("fuse")){
                    // fuse mounts are split but not used yet
                    String[] pars = line.split(" ");
                }

            }
            sysiBufferedReader.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            // Ends the process and closes its streams, on the error path too.
            if (sysiProcess != null) sysiProcess.destroy();
        }
        return sysiExtRemovablePath;
    }

    public String getRemovableMem()
    {
        String sysiRemovableInfo = null;
        if (extRemovablePath().equals("on")) {
            return sysiRemovableInfo;
        }
        // The path is looked up again, but no information is built from it
        extRemovablePath().isEmpty();
        return sysiRemovableInfo;
    }
}
