package com.soldenex.kerstbierfest2023;

import android.Manifest;
import android.content.DialogInterface;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.soldenex.kerstbierfest2023.Data.BeerDatabase;
import com.soldenex.kerstbierfest2023.Model.Config;
import com.soldenex.kerstbierfest2023.Model.NavDrawerItem;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.text.DateFormat;
import java.util.Date;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The start. */
public class StartTest extends AppTest {

    @Test
    public void startShowsHomeAndDrawerOpensDatabaseAndWarnsOfTheWrongYear() {
        start();
        ListView drawer = activity.findViewById(R.id.list_slidermenu);
        assertEquals(10, drawer.getAdapter().getCount());
        assertEquals("About", ((NavDrawerItem) drawer.getAdapter().getItem(ABOUT)).getTitle());
        assertEquals("Welcome to the Christmas beer festival! Open the menu to browse the beers.", text(R.id.home_txtLabel));
        assertEquals("2023", BeerDatabase.getYear(activity));
        assertEquals(0, BeerDatabase.beerCount(activity));
        assertEquals("This app is for the 2023 festival. Please install this year's app.", dialogText());
        assertArrayEquals(new String[]{Manifest.permission.READ_MEDIA_IMAGES},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void okOnTheReasonAfterADenialAsksForThePhotoPermissionAgain() {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setShouldShowRequestPermissionRationale(Manifest.permission.READ_MEDIA_IMAGES, true);
        start();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        assertArrayEquals(new String[]{Manifest.permission.READ_MEDIA_IMAGES},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void emptyDatabaseBeforeItsDateSaysWhenTheListComes() {
        Config.nextYearDate = new Date(System.currentTimeMillis() + 30 * DAY);
        Config.databaseAvailableDate = new Date(System.currentTimeMillis() + 10 * DAY);
        start();
        assertEquals("The beer list is not yet available. Please try again after "
                + DateFormat.getDateInstance().format(Config.databaseAvailableDate) + ".", dialogText());
    }
}
