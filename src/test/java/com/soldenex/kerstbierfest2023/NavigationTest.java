package com.soldenex.kerstbierfest2023;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.preference.CheckBoxPreference;
import androidx.preference.ListPreference;

import com.soldenex.kerstbierfest2023.Data.BeerDatabase;
import com.soldenex.kerstbierfest2023.Model.Config;
import com.soldenex.kerstbierfest2023.Model.NavDrawerItem;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Drawer and back, settings, about, feedback and the backup report. */
public class NavigationTest extends AppTest {

    @Test
    public void drawerOpensScreensAndBackReturnsHome() {
        start();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        ListView menu = activity.findViewById(R.id.list_slidermenu);
        assertTrue(drawer.isDrawerOpen(menu));

        openDrawerEntry(ALL);
        assertTrue(current() instanceof AlphaFragment);
        assertEquals("All beers", activity.getTitle().toString());
        activity.onBackPressed();
        idle();
        assertTrue(current() instanceof HomeFragment);
        assertEquals("Kerstbierfest 2023", activity.getTitle().toString());

        // Until the user opens the drawer once, it opens by itself at each start.
        assertFalse(Utility.readFromPreferences(activity, "learned_drawer", false));
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        idle();
        assertTrue(drawer.isDrawerOpen(menu));
        assertTrue(Utility.readFromPreferences(activity, "learned_drawer", false));

        openDrawerEntry(0);
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        assertFalse(((DrawerLayout) again.findViewById(R.id.drawer_layout)).isDrawerOpen(again.findViewById(R.id.list_slidermenu)));
    }

    @Test
    public void settingsChangeTheLanguageOfLaterScreensAndStoreTwoColumns() {
        Utility.saveToPreferences(BeerCache.getContext(), "pref_language", "nl");
        Config.loadConfig(BeerCache.getContext());
        start();
        ListView drawer = activity.findViewById(R.id.list_slidermenu);
        assertEquals("Alle bieren", ((NavDrawerItem) drawer.getAdapter().getItem(ALL)).getTitle());

        openDrawerEntry(SETTINGS);
        SettingsFragment settings = (SettingsFragment) current();
        ListPreference language = settings.findPreference("pref_language");
        if (language.callChangeListener("en")) {
            language.setValue("en");
        }
        CheckBoxPreference twoColumns = settings.findPreference("pref_two_column");
        twoColumns.performClick();
        assertEquals("en", Config.language);
        assertFalse(Utility.readFromPreferences(activity, "pref_two_column", true));

        openDrawerEntry(ALL);
        assertEquals("All beers", activity.getTitle().toString());
        assertEquals("Sort by", text(R.id.sortLabel));
    }

    @Test
    public void aboutShowsVersionBuildAndDataYearAndOkGoesBack() {
        start();
        openDrawerEntry(ABOUT);
        String about = text(R.id.aboutText);
        assertTrue(about.contains("https://support.festival.example/"));
        assertTrue(about.contains("Version 1.1  (Build 108)"));
        assertTrue(about.contains("Last database update Never"));
        assertTrue(about.contains("Database version 1"));
        assertTrue(about.contains("Data year 2023"));
        current().getView().findViewById(R.id.buttonOK).performClick();
        idle();
        assertTrue(current() instanceof HomeFragment);
    }

    @Test
    public void shakeOnAboutAsksForAnUpdateAndAJoltDoesNot() throws Exception {
        startServer(festivalBeers());
        SensorManager sensors = (SensorManager) BeerCache.getContext().getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        Config.loadConfig(BeerCache.getContext());
        start();
        openDrawerEntry(ABOUT);

        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{15f, 9.8f, 0f}).build());
        idle();
        assertNull(activity.pd);

        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{30f, 9.8f, 5f}).build());
        assertEquals("Shaken, not stirred", ShadowToast.getTextOfLatestToast());
        waitForUpdates();
        assertEquals(3, BeerDatabase.beerCount(activity));
    }

    @Test
    public void feedbackHandsAddressTypeAndTextToTheChooser() {
        start();
        openDrawerEntry(FEEDBACK);
        ((EditText) current().getView().findViewById(R.id.feedbackName)).setText("Anna");
        ((EditText) current().getView().findViewById(R.id.EditTextFeedbackBody)).setText("Beer 12 is a tripel");
        Spinner type = current().getView().findViewById(R.id.SpinnerFeedbackType);
        type.setSelection(Utility.getIndex(type, FeedbackFragment.VALUE_CORRECTION));
        current().getView().findViewById(R.id.ButtonSendFeedback).performClick();
        idle();

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertArrayEquals(new String[]{"feedback@festival.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Correction to data in the App", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        String message = mail.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(message.startsWith("From: Anna\n\nBeer 12 is a tripel"));
        assertTrue(message.contains("Build number: 208"));
        assertTrue(current() instanceof HomeFragment);
    }

    @Test
    public void backupReportListsTastedBeersMailsThemAndKeepsACopy() throws Exception {
        startWithBeers(festivalBeers());
        grantStorage();
        userData("1", "Y", 4, "Lovely");
        userData("2", "Y", 0, null);
        userData("3", "T", 0, null);
        openDrawerEntry(BACKUP);
        waitFor(() -> text(R.id.lblData).length() > 0);
        String report = text(R.id.lblData);
        assertEquals("Kerstbierfest 2023\nTasted beers\n\n"
                + "Zinnebir (1)\nBrasserie A\nRating: 4\nLovely\n\n"
                + "Abbey Dubbel (2)\nBrouwerij C\nRating: none\n\n\n", report);
        File copy = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), "KBF_2023.txt");
        assertEquals(report, new String(Files.readAllBytes(copy.toPath())));

        current().getView().findViewById(R.id.button_email).performClick();
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(report, mail.getStringExtra(Intent.EXTRA_TEXT));
    }
}
