/*
 * Shows an about screen built from a string resource plus the app version, the last update time,
 * the database version and the data year, and offers buttons to close it or ask the host activity
 * for a data update. The host activity must implement OnUpdateRequestedListener; that reference is
 * taken in onResume and dropped in onPause. When Config.hasAccelerometer is set, onCreate builds a
 * ShakeDetector whose listener shows a toast, plays the notification sound and requests the same
 * update. The detector is registered with the sensor service only between onResume and onPause,
 * the same window in which the callback is set.
 */
package com.soldenex.kerstbierfest2023;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.soldenex.kerstbierfest2023.Data.BeerDatabase;
import com.soldenex.kerstbierfest2023.Model.Config;

public class AboutFragment extends Fragment {

    private OnUpdateRequestedListener updateCallback;

    private ShakeDetector mShakeDetector;
    private SensorManager mSensorManager;
    private Sensor mAccelerometer;

    /**
     * get version name - major.minor.point
     *
     * @param context caller context
     * @return version name (version display)
     */
    private static String VersionName(Context context) {
        String version;
        PackageInfo pInfo;

        // Looks up this app's own package; a NameNotFoundException gives "Unknown" instead of
        // propagating.
        try {
            String packageName = context.getPackageName();
            pInfo = context.getPackageManager().getPackageInfo(packageName, 0);
            version = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            version = "Unknown";
        }
        return version;
    }

    /**
     * get version code - integer
     *
     * @param context caller context
     * @return version code
     */
    private static int VersionCode(Context context) {
        int version;
        PackageInfo pInfo;

        // Same lookup as VersionName, but it returns the integer versionCode and falls back to 0
        // when the package can't be found.
        try {
            String packageName = context.getPackageName();
            pInfo = context.getPackageManager().getPackageInfo(packageName, 0);
            version = pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            version = 0;
        }
        return version;
    }

    private void audioNotify() {
        // play notification audio
        try {
            // Resolves the user's default notification sound and plays it once. Any failure,
            // including a null ringtone, is only printed, so a shake never ends the screen.
            Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Ringtone r = RingtoneManager.getRingtone(getActivity(), notification);
            r.play();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Without an accelerometer the sensor fields stay null, and onResume and onPause check for
        // that before registering or unregistering.
        if (Config.hasAccelerometer) {


            // ShakeDetector initialization
            mSensorManager = (SensorManager) requireActivity().getSystemService(Context.SENSOR_SERVICE);
            mAccelerometer = mSensorManager
                    .getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            mShakeDetector = new ShakeDetector();
            mShakeDetector.setOnShakeListener(new ShakeDetector.OnShakeListener() {

                @Override
                public void onShake(int count) {
                    Toast.makeText(getActivity(), "Shaken, not stirred",
                            Toast.LENGTH_LONG).show();
                    audioNotify();
                    updateCallback.onUpdateRequested();
                }
            });
        }
    }


    @Nullable
    @SuppressLint("SetTextI18n")
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_about, container, false);

        // Falls back to "Never" when no "last_update" preference has been stored.
        String queryTime = Utility.readFromPreferences(getActivity(), "last_update", "Never");

        // get resource format
        String format = getString(R.string.about);

        // insert base url
        String baseURL = getString(R.string.base_url);
        // The about resource is used as a format string, with the base URL as its only argument.
        format = String.format(format, baseURL);

        // Example: version name 1.1 and build 108 give the line "Version 1.1  (Build 108)". It is
        // followed by the update time, Config.databaseVersion and the year from BeerDatabase, each
        // after a blank line.
        format += "\n\nVersion " + VersionName(requireActivity()) + "  (Build " + VersionCode(requireActivity()) + ")" +
                "\n\nLast database update " + queryTime +
                "\n\nDatabase version " + Config.databaseVersion +
                "\n\nData year " + BeerDatabase.getYear(getActivity());

        SpannableString message = new SpannableString(format);

        TextView aboutTextView = rootView.findViewById(R.id.aboutText);
        aboutTextView.setText(message);

        Button okButton = rootView.findViewById(R.id.buttonOK);
        // OK closes the screen by popping the shared fragment back stack held by MainActivity.
        okButton.setOnClickListener(v -> MainActivity.sFragmentManager.popBackStack());

        // refresh button
        Button refreshButton = rootView.findViewById(R.id.refresh_button);

        Button clearUserdata = rootView.findViewById(R.id.butClear);
        Button crashButton = rootView.findViewById(R.id.btnCrash);
        // Refresh passes the request to the host activity through the callback set in onResume.
        refreshButton.setOnClickListener(v -> updateCallback.onUpdateRequested());
        // In debug builds the crash button throws an unchecked exception on the UI thread, which
        // ends the app.
        if (Config.isDebug) {
            crashButton.setOnClickListener(v -> {
                throw new RuntimeException("Test Crash"); // Force a crash
            });
        } else
            crashButton.setVisibility(View.INVISIBLE);

        // clear user data button
        clearUserdata.setVisibility(View.INVISIBLE);
        crashButton.setVisibility(View.INVISIBLE);

        return rootView;
    }

    private void clearUserDataAndRestart(View v) {
        BeerDatabase.clearUserData(getContext());
        Intent intent = new Intent(getContext(), MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        // restart accelerometer
        if (mSensorManager != null) {
            mSensorManager.registerListener(mShakeDetector, mAccelerometer, SensorManager.SENSOR_DELAY_UI);
        }
        FragmentActivity a = getActivity();
        try {
            // The cast throws ClassCastException if the host does not implement
            // OnUpdateRequestedListener. It is rethrown with the activity's name in the message.
            updateCallback = (OnUpdateRequestedListener) a;
        } catch (ClassCastException e) {
            throw new ClassCastException(a.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onPause() {
        // halt accelerometer
        if (mSensorManager != null) {
            // Unregistering first stops shake events before the callback they use is cleared.
            mSensorManager.unregisterListener(mShakeDetector);
        }
        updateCallback = null;
        super.onPause();
    }

    /**
     * Implemented by the host activity to carry out an update requested by the refresh button or a
     * shake.
     */
    public interface OnUpdateRequestedListener {
        void onUpdateRequested();
    }


}
