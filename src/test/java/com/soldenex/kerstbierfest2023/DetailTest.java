/*
 * Drives a beer's detail screen through the real All list and checks both what it shows and what
 * BeerDatabase stores. The tests cover rating inside and outside the rating period, the wanted and
 * tasted marks, notes that are saved and shown again, and the photo flow from camera intent
 * through result and display to deletion. Native graphics mode lets Bitmap write and read real
 * JPEGs. Two tests call Utility directly, for EXIF rotation and for a preference saved with
 * another type.
 */
package com.soldenex.kerstbierfest2023;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.soldenex.kerstbierfest2023.Data.BeerDatabase;
import com.soldenex.kerstbierfest2023.Model.Beer;
import com.soldenex.kerstbierfest2023.Model.Config;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A beer's detail with its rating, wanted mark and notes, and its photo. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DetailTest extends AppTest {

    private void openBeer(int row) {
        openDrawerEntry(ALL);
        // The tests rely on row 0 opening beer 1, row 1 beer 2 and row 2 beer 3.
        RecyclerView list = current().getView().findViewById(R.id.alpha_list_view);
        openRow(list, row);
    }

    private View view(int id) {
        return current().getView().findViewById(id);
    }

    @Test
    public void ratingDuringTheFestivalMarksTastedStoresAndUploads() throws Exception {
        // Now falls inside the rating period, which began yesterday and ends tomorrow.
        Config.festivalDate = new Date(System.currentTimeMillis() - DAY);
        Config.ratingEndDate = new Date(System.currentTimeMillis() + DAY);
        startWithBeers(festivalBeers());
        openBeer(0);
        // note_EN, then the bon value of 2 shown as tokens.
        assertEquals("Note 1\n2 tokens", text(R.id.beerNotes));
        // desc_EN, a blank line, then brewerydesc_EN.
        assertEquals("A hoppy blond\n\nAbout Brasserie A", text(R.id.beerDesc));

        ((RatingBar) view(R.id.beerRating)).setRating(4f);
        // Polls because storing and uploading run off the main thread; numberOfRates reaching 1
        // shows the server's average has come back.
        waitFor(() -> BeerDatabase.getBeer(activity, "1").numberOfRates == 1);
        Beer beer = BeerDatabase.getBeer(activity, "1");
        assertEquals("Y", beer.userStatus);
        assertEquals(4, beer.userRating);
        // Only this device has rated, so the average equals its rating of 4.
        assertEquals(4.0, beer.averageRating, 0.001);
        assertTrue(((CheckedTextView) view(R.id.beerTasted)).isChecked());
    }

    @Test
    public void outsideTheFestivalStarsOnlyShowButWantedStillToggles() throws Exception {
        startWithBeers(festivalBeers());
        openBeer(1);
        // Outside the period the stars only show a rating.
        assertTrue(((RatingBar) view(R.id.beerRating)).isIndicator());
        view(R.id.beerTasted).performClick();
        // Tasted cannot be ticked by hand here.
        assertFalse(((CheckedTextView) view(R.id.beerTasted)).isChecked());

        view(R.id.beerToDo).performClick();
        // The wanted mark is stored as status "T".
        waitFor(() -> "T".equals(BeerDatabase.getBeer(activity, "2").userStatus));
        assertTrue(((CheckedTextView) view(R.id.beerToDo)).isChecked());
    }

    @Test
    public void savedNotesGoBackAndShowAgain() throws Exception {
        startWithBeers(festivalBeers());
        openBeer(2);
        ((EditText) view(R.id.beerUserNotes)).setText("Lovely spice");
        // Saving the notes goes back to the All list.
        view(R.id.ButtonSaveNotes).performClick();
        idle();
        assertTrue(current() instanceof AlphaFragment);
        waitFor(() -> "Lovely spice".equals(BeerDatabase.getBeer(activity, "3").userNotes));

        RecyclerView list = current().getView().findViewById(R.id.alpha_list_view);
        // Opens the same beer again, so the notes are now read back from the database.
        openRow(list, 2);
        assertEquals("Lovely spice", text(R.id.beerUserNotes));
    }

    @Test
    public void photoIsTakenShownAndDeletedAfterYes() throws Exception {
        // On a device the public folders lie in external storage, where the FileProvider looks.
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getParentFile().toPath());
        startWithBeers(festivalBeers());
        grantStorage();
        openBeer(0);
        view(R.id.button_picture).performClick();
        // The picture button starts the camera for a result instead of taking a photo itself.
        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The output URI names the file after the beer number, under the photos path of the app's
        // FileProvider.
        assertEquals("content://com.soldenex.kerstbierfest2023.fileprovider/photos/KBF_2023_1.jpg",
                camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT).toString());

        // The test writes a 40×30 JPEG to the file the URI maps to, as the camera app would.
        File photo = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "KBF_2023/KBF_2023_1.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Delivers RESULT_OK for the camera request, so the detail loads and shows that file.
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, new Intent());
        idle();
        ImageView image = (ImageView) view(R.id.beerIamge);
        assertEquals(View.VISIBLE, image.getVisibility());
        // A width of 40 shows that the written image is the one displayed.
        assertEquals(40, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());

        view(R.id.button_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(photo.exists());
        // After deletion the picture button comes back and the image is hidden.
        assertEquals(View.VISIBLE, view(R.id.button_picture).getVisibility());
        assertEquals(View.GONE, image.getVisibility());
    }

    @Test
    public void photoTurnedByExifIsShownUpright() throws Exception {
        File photo = File.createTempFile("turned", ".jpg");
        Bitmap wide = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            wide.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Without an orientation tag the bitmap keeps its width of 40.
        assertEquals(40, Utility.imageOreintationValidator(wide, photo.getPath()).getWidth());
        ExifInterface exif = new ExifInterface(photo.getPath());
        // Only the EXIF tag changes; the stored pixels stay 40×20.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        Bitmap upright = Utility.imageOreintationValidator(wide, photo.getPath());
        // Turned by 90 degrees, the 40×20 bitmap becomes 20×40.
        assertEquals(20, upright.getWidth());
        assertEquals(40, upright.getHeight());
    }

    @Test
    public void preferenceOfAnotherTypeGivesTheDefaultAndIsDropped() {
        start();
        // Stores an int under a key that is read below as a String.
        Utility.saveToPreferences(activity, "search", 5);
        // Read with a String default, the stored int gives back that default.
        assertEquals("none", Utility.readFromPreferences(activity, "search", "none"));
        // The mismatched entry is also removed, so checkPreference reports the key as absent.
        assertFalse(Utility.checkPreference(activity, "search"));
    }
}
