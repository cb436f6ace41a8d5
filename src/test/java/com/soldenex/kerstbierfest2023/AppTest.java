/*
 * Base class for the Robolectric app tests. It starts MainActivity and can point Config.serverURL
 * at a FestivalServer built from JSON beers. Its helpers tap drawer entries, list rows and
 * buttons, and wait for the app's work to finish. The app keeps its dates, server URL, language,
 * database helper and update counter in statics, so the @After method puts these back and stops
 * the server before the next test. idle and waitFor advance the main Looper, while pause sleeps in
 * real time for the app's background threads.
 */
package com.soldenex.kerstbierfest2023;

import android.app.Dialog;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.soldenex.kerstbierfest2023.Data.DBHelper;
import com.soldenex.kerstbierfest2023.Model.Config;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Date;
import java.util.function.BooleanSupplier;

import festival.FestivalServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts MainActivity as the app runs, with the festival server stand-in where a test needs it,
 * and drives it through its drawer and screens.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * Drawer positions passed to openDrawerEntry, which uses each one as both position and id.
     */
    static final int ALL = 1, WANTED = 2, TASTED = 3, NOT_TASTED = 4, SEARCH = 5, FEEDBACK = 6,
            SETTINGS = 7, BACKUP = 8, ABOUT = 9;
    /**
     * Captured when the class loads, before any test changes them, so restore can put them back.
     */
    private static final Date[] DATES = {Config.festivalDate, Config.ratingEndDate,
            Config.databaseAvailableDate, Config.nextYearDate};
    private static final String SERVER_URL = Config.serverURL;
    private static final String LANGUAGE = Config.language;
    /**
     * One day in milliseconds, used to set Config dates relative to now.
     */
    static final long DAY = 24L * 3600 * 1000;

    ActivityController<MainActivity> controller;
    MainActivity activity;
    FestivalServer server;

    @After
    public void restore() throws Exception {
        // The app keeps its database helper and update counter in statics, which outlive a test.
        DBHelper.closeDatabase();
        // Clearing the private singleton makes the next test open a fresh helper instead of the
        // closed one.
        setStatic(DBHelper.class, "sInstance", null);
        // Sets the update counter back to 0 so an update left running in one test does not carry
        // into the next.
        setStatic(MainActivity.class, "updatesInProgress", 0);
        Config.festivalDate = DATES[0];
        Config.ratingEndDate = DATES[1];
        Config.databaseAvailableDate = DATES[2];
        Config.nextYearDate = DATES[3];
        Config.serverURL = SERVER_URL;
        Config.hasCamera = false;
        Config.language = LANGUAGE;
        // server stays null in tests that never started one.
        if (server != null) {
            server.stop();
        }
    }

    private static void setStatic(Class<?> owner, String name, Object value) throws Exception {
        // getDeclaredField reaches private fields but needs setAccessible before set; null is the
        // target because the fields are static.
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    static JSONObject beer(String number, String name, String brewery, double alc, String colour,
                           int seq, String descEN) throws Exception {
        JSONObject beer = new JSONObject();
        // Each text is derived from the number or brewery so assertions can tell beers apart: beer
        // 1 of Brasserie A gets note_EN "Note 1" and brewerydesc_EN "About Brasserie A", and
        // color_NL is the colour with "_nl" added.
        beer.put("id", "id" + number).put("number", number).put("beer_NL", name).put("size", "vat")
                .put("brewery_NL", brewery).put("alc", alc).put("note_NL", "Notitie " + number)
                .put("bon", 2).put("color_NL", colour + "_nl").put("desc_NL", "Beschrijving " + number)
                .put("note_EN", "Note " + number).put("color_EN", colour).put("desc_EN", descEN)
                .put("brewerydesc_EN", "About " + brewery).put("brewerydesc_NL", "Over " + brewery)
                .put("seq", seq);
        return beer;
    }

    /** Three beers whose name, alcohol and number orders all differ. */
    static JSONArray festivalBeers() throws Exception {
        // By name the order is 2, 3, 1 (Abbey, Kerstbier, Zinnebir); by alcohol it is 1, 3, 2
        // (6.0, 7.0, 8.5); by number it is 1, 2, 3.
        return new JSONArray()
                .put(beer("1", "Zinnebir", "Brasserie A", 6.0, "blond", 1, "A hoppy blond"))
                .put(beer("2", "Abbey Dubbel", "Brouwerij C", 8.5, "dark", 2, "Malty and dark"))
                .put(beer("3", "Kerstbier", "Brouwerij B", 7.0, "amber", 3, "Spiced amber, hoppy finish"));
    }

    void startServer(JSONArray beers) throws Exception {
        server = new FestivalServer(beers);
        // The app's requests now go to this server; restore sets the saved URL back.
        Config.serverURL = server.url();
    }

    MainActivity start() {
        // setup runs create, start and resume and makes the window visible, so views have the
        // sizes that idle draws with.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
        return activity;
    }

    /** Turns the screen: the activity is destroyed and made again from its saved state. */
    void recreate() {
        controller.recreate();
        activity = controller.get();
        idle();
    }

    /** Starts the app with the stand-in's beers downloaded through About's Refresh. */
    MainActivity startWithBeers(JSONArray beers) throws Exception {
        // A server the test already started is kept, and beers is then not used.
        if (server == null) {
            startServer(beers);
        }
        start();
        openDrawerEntry(ABOUT);
        refresh();
        // Back leaves the About screen once the download is done.
        activity.onBackPressed();
        idle();
        return activity;
    }

    void refresh() {
        activity.findViewById(R.id.refresh_button).performClick();
        waitForUpdates();
    }

    void waitForUpdates() {
        // Done once the progress dialog is gone or was never created.
        waitFor(() -> !(activity.pd != null && activity.pd.isShowing()));
        // putRatings posts its reply from another thread after the download
        pause(300);
        idle();
    }

    /** Lets time pass, drawing the screen as a device does, which moves the drawer's slide on. */
    void idle() {
        View screen = activity.getWindow().getDecorView();
        // The bitmap matches the screen's size so each draw covers it all; ten rounds of 50 ms
        // give half a second of main-looper time.
        Canvas canvas = new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            screen.draw(canvas);
        }
    }

    static void waitFor(BooleanSupplier condition) {
        // Ten seconds of wall-clock time, because background threads run in real time; the
        // assertion fails the test once that time has passed.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Runs 100 ms of main-looper work before each check, so results that background
            // threads posted are delivered first.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Gives the background threads real time to move on between checks.
            pause(20);
        }
    }

    /** Waits in real time for the app's background threads (SystemClock's time is Robolectric's). */
    static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    void openDrawerEntry(int position) {
        ListView drawer = activity.findViewById(R.id.list_slidermenu);
        // getView builds a row so performItemClick has a view to hand to the drawer's click
        // listener.
        drawer.performItemClick(drawer.getAdapter().getView(position, null, drawer), position, position);
        idle();
    }

    void grantStorage() {
        // Calls the permission callback directly with request code 200 and a grant, as if the user
        // allowed access to images.
        activity.onRequestPermissionsResult(200, new String[]{android.Manifest.permission.READ_MEDIA_IMAGES},
                new int[]{android.content.pm.PackageManager.PERMISSION_GRANTED});
    }

    Fragment current() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    String text(int id) {
        // Reads the text of a view in the fragment that now fills R.id.container.
        return ((TextView) current().getView().findViewById(id)).getText().toString();
    }

    static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Empty when no dialog was shown or the latest one has been dismissed.
        return dialog != null && dialog.isShowing()
                ? ((TextView) dialog.findViewById(android.R.id.message)).getText().toString() : "";
    }

    void userData(String beerID, String status, int rating, String notes) {
        ContentValues values = new ContentValues();
        values.put("beerID", beerID);
        values.put("status", status);
        values.put("rating", rating);
        values.put("notes", notes);
        // Writes a userdata row straight to the database, without the UI; DownloadTest uses it for
        // a rating of 4 that a refresh then uploads.
        DBHelper.getWritableDatabase(activity).insert("userdata", null, values);
    }

    /**
     * Taps a list row the way a finger does, through the list's touch listeners, until its beer
     * opens: the lists ignore a tap while they are still loading.
     */
    void openRow(RecyclerView list, int position) {
        waitFor(() -> {
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
            if (holder != null) {
                View row = holder.itemView;
                // The centre of the row in the list's coordinates, where findChildViewUnder finds
                // that row.
                float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
                long now = SystemClock.uptimeMillis();
                list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
                // An up 50 ms after the down, at the same spot, is what the list's GestureDetector
                // takes as a single tap.
                list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
                // Gives the app half a second to open the detail before the check below.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            }
            // While the detail is not open, waitFor calls this again and sends another tap.
            return current() instanceof DetailFragment;
        });
    }
}
