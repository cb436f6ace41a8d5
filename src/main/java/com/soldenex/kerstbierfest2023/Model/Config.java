package com.soldenex.kerstbierfest2023.Model;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;

import com.soldenex.kerstbierfest2023.BuildConfig;
import com.soldenex.kerstbierfest2023.Utility;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * App-wide settings of the 2023 edition. The dates are fixed; loadConfig fills what depends on the
 * device and on the settings screen.
 */
public class Config {
    public static boolean configLoaded = false;
    /** "nl" or "en": picks every localized text and each _NL / _EN field. */
    public static String language = "nl";
    public static boolean isBritish = false;
    public static boolean isDebug = BuildConfig.DEBUG;
    public static int buildNumber = BuildConfig.VERSION_CODE;
    public static String applicationID = BuildConfig.APPLICATION_ID;
    public static boolean hasCamera = false;
    public static boolean hasAccelerometer = false;
    public static String UUID;
    public static String deviceInfo = "";

    /** The festival's server; the pages (kerst.php, …) are appended to it. */
    public static String serverURL = "https://support.festival.example/";

    public static final String databaseName = "kerstbierfest2023.db";
    public static final int databaseVersion = 1;
    public static final String cityCode = "kbf";
    /** The bundled database holds data up to this day: the first date asked of the server. */
    public static final String databaseDate = "2023-11-01";

    public static Date databaseAvailableDate = day(2023, Calendar.DECEMBER, 1);
    public static Date festivalDate = day(2023, Calendar.DECEMBER, 16);
    public static Date ratingEndDate = day(2023, Calendar.DECEMBER, 31);
    public static Date nextYearDate = day(2024, Calendar.SEPTEMBER, 1);

    private static Date day(int year, int month, int dayOfMonth) {
        return new GregorianCalendar(year, month, dayOfMonth).getTime();
    }

    public static void loadConfig(Context context) {
        String deviceLanguage = "nl".equals(Locale.getDefault().getLanguage()) ? "nl" : "en";
        language = Utility.readFromPreferences(context, "pref_language", deviceLanguage);
        isBritish = "GB".equals(Locale.getDefault().getCountry());
        deviceInfo = Build.MANUFACTURER + " " + Build.MODEL + " Android " + Build.VERSION.RELEASE;

        UUID = Utility.readFromPreferences(context, "uuid", "");
        if (UUID.isEmpty()) {
            UUID = java.util.UUID.randomUUID().toString();
            Utility.saveToPreferences(context, "uuid", UUID);
        }

        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        hasAccelerometer = sensorManager != null
                && sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) != null;
        configLoaded = true;
    }
}
