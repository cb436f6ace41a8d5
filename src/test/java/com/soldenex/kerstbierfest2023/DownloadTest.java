/*
 * Checks the download of beers and the upload of ratings against a FestivalServer that runs inside
 * the test. The cases are a refresh from the About screen and the download that start begins in
 * season. They also cover updating rows in place, adding a dropped column, and the failure toast
 * with a second request dropped while one runs. Further cases check the dialogs for an empty list
 * or test data and for a screen turned during a download. DBHelper.updateSimpleTable and
 * BeerClient.getJSONFromServer are called directly. Config dates are set relative to now to choose
 * which messages and actions apply.
 */
package com.soldenex.kerstbierfest2023;

import android.database.Cursor;
import android.net.Uri;
import android.widget.RatingBar;

import com.soldenex.kerstbierfest2023.Data.BeerClient;
import com.soldenex.kerstbierfest2023.Data.BeerDatabase;
import com.soldenex.kerstbierfest2023.Data.DBHelper;
import com.soldenex.kerstbierfest2023.Model.Beer;
import com.soldenex.kerstbierfest2023.Model.Config;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The download of beers and the upload of ratings, against the server stand-in. */
public class DownloadTest extends AppTest {

    @Test
    public void refreshDownloadsBeersAndStoresAveragesOfTwoDevices() throws Exception {
        startServer(festivalBeers());
        // Another device's rating of 2 for beer 1, sent straight to the server before the app
        // starts.
        BeerClient.getJSONFromServer(Uri.parse(server.url() + "setkerst.php?beerID=1&uuid=other&rating=2"));
        // The festival starts tomorrow, so refresh ends with the dialog that tells when rating
        // opens.
        Config.festivalDate = new Date(System.currentTimeMillis() + DAY);
        start();
        // This device's own rating of 4, which the refresh uploads.
        userData("1", "Y", 4, "");

        openDrawerEntry(ABOUT);
        refresh();

        assertEquals(3, BeerDatabase.beerCount(activity));
        // After a good download, last_update holds today's date as yyyy-MM-dd.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()),
                Utility.readFromPreferences(activity, "last_update", ""));
        assertEquals(108, Utility.readFromPreferences(activity, "last_build", 0));
        assertTrue(dialogText().startsWith("You can rate beers from"));
        // Polls because the ratings round trip ends after the dialog; ratings of 4 and 2 average
        // to 3.0 over 2 ratings.
        waitFor(() -> BeerDatabase.getBeer(activity, "1").numberOfRates == 2);
        Beer beer = BeerDatabase.getBeer(activity, "1");
        assertEquals(3.0, beer.averageRating, 0.001);
        assertEquals(2, beer.numberOfRates);

        activity.onDetailSelected("1");
        idle();
        // The detail's all_rating bar shows that average of 3.0.
        assertEquals(3.0f, ((RatingBar) current().getView().findViewById(R.id.all_rating)).getRating(), 0.01);
        assertEquals("based on 2 ratings", text(R.id.lblbased));
    }

    @Test
    public void laterDownloadsUpdateInPlaceAddNewBeersAndAMissingColumn() throws Exception {
        startServer(festivalBeers());
        start();
        // Drops a column from the existing table, so the download must add it back before it fills
        // it.
        DBHelper.getWritableDatabase(activity).execSQL("ALTER TABLE beers DROP COLUMN brewerydesc_NL");
        openDrawerEntry(ABOUT);
        refresh();
        assertEquals("Over Brasserie A", BeerDatabase.getBeer(activity, "1").brewerydesc_NL);

        // Changes beer 1 on the server; the next refresh must update its row, not add a fourth.
        server.putBeer(beer("1", "Zinnebir Extra", "Brasserie A", 6.5, "blond", 1, "Stronger"));
        refresh();
        assertEquals(3, BeerDatabase.beerCount(activity));
        assertEquals("Zinnebir Extra", BeerDatabase.getBeer(activity, "1").beer_NL);

        // a new beer listed before a known one, with an apostrophe in its name
        server.stop();
        // Beer 4's apostrophe must survive the insert, and beer 2 gets its new desc_EN in place.
        startServer(new JSONArray().put(beer("4", "Brewer's Star", "Brouwerij D", 9, "dark", 4, "Rich"))
                .put(beer("2", "Abbey Dubbel", "Brouwerij C", 8.5, "dark", 2, "Darker still")));
        refresh();
        assertEquals(4, BeerDatabase.beerCount(activity));
        assertEquals("Brewer's Star", BeerDatabase.getBeer(activity, "4").beer_NL);
        assertEquals("Darker still", BeerDatabase.getBeer(activity, "2").desc_EN);
    }

    @Test
    public void serverDownOrABadReplyGivesFailedToastKeepsBeersAndDropsARequestWhileOneRuns() throws Exception {
        startWithBeers(festivalBeers());
        // With the server stopped, every request below fails.
        server.stop();
        openDrawerEntry(ABOUT);
        // This click starts an update, and refresh clicks again while that update still runs.
        activity.findViewById(R.id.refresh_button).performClick();
        refresh();
        // A single toast shows that only the first update reported a failure.
        assertEquals("Updates failed", ShadowToast.getTextOfLatestToast());
        // the second request came while the first ran, and was dropped
        assertEquals(1, ShadowToast.shownToastCount());
        // The beers from the earlier good download remain.
        assertEquals(3, BeerDatabase.beerCount(activity));

        // an entry lacking its fields fails too, and the changes are asked for again next time
        Utility.saveToPreferences(activity, "last_update", "2023-11-01");
        // An entry with only number and beer_NL makes the update fail.
        startServer(new JSONArray().put(new JSONObject().put("number", "4").put("beer_NL", "Half")));
        refresh();
        assertEquals(2, ShadowToast.shownToastCount());
        // The failed update leaves last_update as it was.
        assertEquals("2023-11-01", Utility.readFromPreferences(activity, "last_update", ""));
    }

    @Test
    public void screenTurnedDuringADownloadShowsNoDialogOnTheOldScreen() throws Exception {
        startServer(festivalBeers());
        Config.festivalDate = new Date(System.currentTimeMillis() + DAY);
        start();
        openDrawerEntry(ABOUT);
        activity.findViewById(R.id.refresh_button).performClick();
        // Turns the screen while the download is still running.
        recreate();
        waitFor(() -> BeerDatabase.beerCount(activity) == 3);
        pause(300);
        idle();
        // No dialog is showing once the update has finished on the new screen.
        assertEquals("", dialogText());

        // the update has ended, so a new one runs and shows its dialog
        refresh();
        // A later refresh still shows the rating-period dialog, so the update state was cleared.
        assertTrue(dialogText().startsWith("You can rate beers from"));
    }

    @Test
    public void emptyListGivesNotYetAvailableAndBeer999TheTestDataNotice() throws Exception {
        startServer(new JSONArray());
        start();
        openDrawerEntry(ABOUT);
        refresh();
        // An empty list from the server gives this notice.
        assertEquals("The beer list is not yet available. Please try again tomorrow.", dialogText());

        // A beer numbered 999 turns the notice into the test-data one.
        server.putBeer(beer("999", "Test", "Test", 5, "blond", 999, "Test"));
        refresh();
        assertEquals("This is test data: the real beer list follows before the festival.", dialogText());
    }

    @Test
    public void startInSeasonDownloadsByItself() throws Exception {
        startServer(festivalBeers());
        // Now lies after databaseAvailableDate and before nextYearDate, and in that window start
        // downloads without a tap.
        Config.nextYearDate = new Date(System.currentTimeMillis() + DAY);
        Config.databaseAvailableDate = new Date(System.currentTimeMillis() - DAY);
        start();
        // Waits for the download that start began by itself.
        waitForUpdates();
        assertEquals(3, BeerDatabase.beerCount(activity));
    }

    @Test
    public void updateSimpleTableInsertsUpdatesByKeyAndKeepsKeyOnlyRows() throws Exception {
        start();
        android.database.sqlite.SQLiteDatabase db = DBHelper.getWritableDatabase(activity);
        // The first call inserts beerID 7 with rating 3.5 and nbr 2; the second updates that same
        // row to 4.5 and 3.
        DBHelper.updateSimpleTable(db, new JSONObject("{\"beerID\":\"7\",\"rating\":\"3.5\",\"nbr\":\"2\"}"), "ratings", "beerID");
        DBHelper.updateSimpleTable(db, new JSONObject("{\"beerID\":\"7\",\"rating\":\"4.5\",\"nbr\":\"3\"}"), "ratings", "beerID");
        // beerID 8 with no other fields gives one row whose rating is null, and repeating the call
        // adds no second row.
        DBHelper.updateSimpleTable(db, new JSONObject("{\"beerID\":\"8\"}"), "ratings", "beerID");
        DBHelper.updateSimpleTable(db, new JSONObject("{\"beerID\":\"8\"}"), "ratings", "beerID");
        try (Cursor c = db.rawQuery("SELECT beerID, rating, nbr FROM ratings ORDER BY beerID", null)) {
            // Two rows, one for beerID 7 and one for beerID 8.
            assertEquals(2, c.getCount());
            c.moveToFirst();
            assertEquals(4.5, c.getDouble(1), 0.001);
            assertEquals(3, c.getInt(2));
            c.moveToNext();
            assertEquals("8", c.getString(0));
            assertTrue(c.isNull(1));
        }
    }

    @Test
    public void getJSONFromServerGivesEmptyTextOnErrorStatus() throws Exception {
        startServer(new JSONArray());
        // A request the server answers with an error status yields an empty string instead of an
        // exception.
        assertEquals("", BeerClient.getJSONFromServer(Uri.parse(server.url() + "postkerst.php?json=broken&uuid=x")));
        // A good request returns JSON text that starts with "{".
        assertTrue(BeerClient.getJSONFromServer(Uri.parse(server.url() + "getkerst.php")).startsWith("{"));
    }
}
