/*
 * Shows one festival beer, lets the user mark it tasted or wanted, rate it, keep notes and take or
 * delete a photo of it. The beer id comes from newInstance, the saved state or the arguments, and
 * onStart hands it to updateDetailView, which loads the beer into the shared beer field and fills
 * every view. Each user change edits that shared Beer and writes it back through UpdateUserInfo
 * off the main thread. onCreate must register the camera launcher before the view exists, and
 * onViewCreated must bind the views and set storageDir before onStart uses them. A finished
 * capture comes back through the launcher, which rescans the file and reloads the view.
 */
package com.soldenex.kerstbierfest2023;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.soldenex.kerstbierfest2023.Data.BeerDatabase;
import com.soldenex.kerstbierfest2023.Model.Beer;
import com.soldenex.kerstbierfest2023.Model.Config;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Date;

/**
 * The beer id is kept both in a field and in the arguments, so a recreated fragment can still find
 * it.
 */
public class DetailFragment extends Fragment {
    private static final String LOG_TAG = "DetailFragment";
    private static final String ARG_BEERID = "beerId";
    private Button btnPicture;
    private Button btnDelete;
    /**
     * Folder for beer photos, set in onViewCreated; each photo's file name comes from the beer
     * number.
     */
    private String storageDir;
    ActivityResultLauncher<Intent> activityResultLauncher;
    private String beerId = "";
    /**
     * The beer currently shown; every listener checks it for null because it is only set once
     * updateDetailView has run.
     */
    private Beer beer;
    private RatingBar barRating;
    private CheckedTextView chkTasted;
    private CheckedTextView chkToDo;
    private EditText txtUserNotes;
    private ImageView beerImage;


    public DetailFragment() {
    }

    public static DetailFragment newInstance(String beerId) {
        DetailFragment fragment = new DetailFragment();
        fragment.beerId = beerId;
        Bundle args = new Bundle();
        args.putString(ARG_BEERID, beerId);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The result callback shows the returned thumbnail only when the camera supplied a data
        // extra. The photo file given as EXTRA_OUTPUT is then loaded by updateDetailView, which
        // replaces that thumbnail either way.
        activityResultLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    if (result.getResultCode() == Activity.RESULT_OK &&
                            result.getData() != null) {
                        try {
                            Bundle extras = result.getData().getExtras();
                            if (extras != null) {
                                // Any failure here, such as a missing view or a bad cast, is
                                // caught below and shown as a toast.
                                Bitmap photo = (Bitmap) extras.get("data");
                                beerImage.setImageBitmap(photo);
                            }
                            beerImage.setVisibility(View.VISIBLE);
                            btnPicture.setVisibility(View.GONE);
                            btnDelete.setVisibility(View.VISIBLE);
                            // Rescans the photo so the new picture appears in the media store.
                            callBroadCast();
                            // Shows the photo from its file and arms the delete button.
                            updateDetailView(beerId);
                        } catch (Exception e) {
                            Toast.makeText(getActivity(), "Failed to load", Toast.LENGTH_SHORT).show();
                            Utility.log(LOG_TAG, "Camera-> image failed to load: " + e.getLocalizedMessage());
                        }
                    }
                }
        );
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        setHasOptionsMenu(true);

        // Inflate the layout for this fragment
        if (savedInstanceState != null) {
            // Restores the id written by onSaveInstanceState, so the view is reloaded after
            // recreation.
            beerId = savedInstanceState.getString(ARG_BEERID);
        }
        return inflater.inflate(R.layout.fragment_detail, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        chkTasted = view.findViewById(R.id.beerTasted);
        chkToDo = view.findViewById(R.id.beerToDo);
        barRating = view.findViewById(R.id.beerRating);
        txtUserNotes = view.findViewById(R.id.beerUserNotes);
        Button btnSaveNotes = view.findViewById(R.id.ButtonSaveNotes);
        TextView txtUserNotesLabel = view.findViewById(R.id.labelNotes);
        chkTasted.setText(Utility.getLocaleString(getContext(), R.string.tasted, Config.language));
        chkToDo.setText(Utility.getLocaleString(getContext(), R.string.wanted, Config.language));
        txtUserNotesLabel.setText(Utility.getLocaleString(getContext(), R.string.usernotes, Config.language));
        btnSaveNotes.setText(Utility.getLocaleString(getContext(), R.string.saveNotes, Config.language));

        btnPicture = view.findViewById(R.id.button_picture);
        btnDelete = view.findViewById(R.id.button_delete);

        // Now is compared with the festival window once, when the view is built; the listeners do
        // not recheck the date later.
        Date date = new Date();

        btnPicture.setText(Utility.getLocaleString(getContext(), R.string.take_picture, Config.language));
        btnDelete.setText(Utility.getLocaleString(getContext(), R.string.delete_picture, Config.language));

    // can only change checkmarks on festival
        if (!date.before(Config.festivalDate) && !date.after(Config.ratingEndDate)) {

            // The tasted toggle is wired only when now falls in the festival window, with both
            // ends included.
            chkTasted.setOnClickListener(v -> {
                CheckedTextView ctv = (CheckedTextView) v;
                ctv.toggle();
                if (beer != null) {
                    // Tasted is stored as "Y" and untasted as an empty status; marking either way
                    // clears the wanted mark.
                    String tag = ctv.isChecked() ? "Y" : "";

                    beer.userStatus = tag;
                    chkToDo.setChecked(false);

                    if (!tag.isEmpty()) {
                        new UpdateUserInfo(DetailFragment.this, false).execute(beer);
                    } else {
                        // Unticking tasted also clears the user's rating. The call to setRating(0)
                        // does not trigger the rating listener's save, because that listener
                        // ignores ratings of 0.
                        beer.userRating = 0;
                        barRating.setRating(beer.userRating);
                        new UpdateUserInfo(DetailFragment.this, true).execute(beer);
                    }
                }
            });
        }

        // Wanted can only be toggled while the beer is not marked tasted, so a tasted beer cannot
        // also be wanted.
        chkToDo.setOnClickListener(v -> {
            if (!chkTasted.isChecked() &&  beer != null) {
                CheckedTextView ctv = (CheckedTextView) v;
                ctv.toggle();
                String tag = ctv.isChecked()? "T" : "";
                beer.userStatus = tag;
                new UpdateUserInfo(DetailFragment.this,false).execute(beer);
            }
        });

        if (date.before(Config.festivalDate) || date.after(Config.ratingEndDate)) {
            barRating.setIsIndicator(true);
        } else {
            // A rating above zero marks the beer as tasted. It is stored as a whole number: 3.5
            // stars rounds to 4.
            barRating.setOnRatingBarChangeListener((ratingBar, rating, fromUser) -> {
                if (rating > 0 && beer != null) {
                    chkTasted.setChecked(true);
                    chkToDo.setChecked(false);
                    beer.userStatus = "Y";
                    beer.userRating = Math.round(rating);
                    new UpdateUserInfo(DetailFragment.this, true).execute(beer);
                }
            });

        }
        // Saves the notes, then closes the screen at once by popping the back stack.
        btnSaveNotes.setOnClickListener(v -> {
            if (beer != null) {
                beer.userNotes = txtUserNotes.getText().toString();
                new UpdateUserInfo(DetailFragment.this, false).execute(beer);
                FragmentManager fm = getActivity().getSupportFragmentManager();
                fm.popBackStackImmediate();
            }
        });

        // Photos live in a KBF_2023 subfolder of the shared public Pictures directory.
        storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + File.separator + "KBF_2023";
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Reloads the beer from BeerDatabase and fills every view, including the picture and delete
     * buttons. It does nothing for an empty id or when the view is not yet created.
     */
    private void updateDetailView(String beerId) {
        View v = getView();

        if (!"".equals(beerId) && v != null) {
            beer = BeerDatabase.getBeer(getContext(), beerId);

            TextView beerName = v.findViewById(R.id.beerName);
            TextView beerBrewery = v.findViewById(R.id.beerBrewery);
            TextView beerNotes = v.findViewById(R.id.beerNotes);
            TextView beerColor = v.findViewById(R.id.beerColor);
            TextView beerAlc = v.findViewById(R.id.beerAlc);
            TextView beerNumber = v.findViewById(R.id.beerNumber);
            TextView beerDesc = v.findViewById(R.id.beerDesc);
            TextView lblRating = v.findViewById(R.id.lblRating);
            TextView lblbased = v.findViewById(R.id.lblbased);
            RatingBar barRatingAll = v.findViewById(R.id.all_rating);
            beerImage = v.findViewById(R.id.beerIamge);
            View rt = v.findViewById(R.id.rating);

            getActivity().setTitle(beer.beer_NL);

            String notes = Config.language.equals("en") ? beer.note_EN : beer.note_NL;
            // A beer that costs more than one token gets its token count added to the notes; with
            // bon 2, a line like "2 tokens" is appended.
            if (beer.bon > 1)
                notes = notes + "\n" + beer.bon + " " + getString(R.string.tokens);

            // Only the size "vat" is translated, to "draught", and only in English; every other
            // size is shown as stored.
            String size = Config.language.equals("en") && beer.size.equals("vat") ? "draught" : beer.size;

            beerName.setText(beer.beer_NL + " (" + size + ")");
            beerBrewery.setText(beer.brewery_NL);
            beerNotes.setText(notes);

            if (Config.language.equals("en")) {
                beerDesc.setText(beer.desc_EN + "\n\n" + beer.brewerydesc_EN);
                beerColor.setText(beer.color_EN);
            } else {
                beerDesc.setText(beer.desc_NL + "\n\n" + beer.brewerydesc_NL);
                beerColor.setText(beer.color_NL);
            }

            beerAlc.setText(beer.alc + " % abv");
            beerNumber.setText(beer.number);

            barRating.setRating(beer.userRating);
            // The average rating block is hidden unless at least one average above zero exists.
            if (beer.averageRating > 0) {
                rt.setVisibility(View.VISIBLE);
                barRatingAll.setRating((float) beer.averageRating);
                lblbased.setText(String.format(Utility.getLocaleString(getContext(), R.string.based_on, Config.language), beer.numberOfRates));
                lblRating.setText(Utility.getLocaleString(getContext(), R.string.avg_rating, Config.language));
            } else {
                rt.setVisibility(View.GONE);
            }
            // Status "T" means wanted and "Y" means tasted; any other value leaves both checkboxes
            // as they are.
            if (beer.userStatus != null) {
                switch (beer.userStatus) {
                    case "T":
                        chkToDo.setChecked(true);
                        chkTasted.setChecked(false);
                        break;
                    case "Y":
                        chkTasted.setChecked(true);
                        chkToDo.setChecked(false);
                        break;
                }
            }
            txtUserNotes.setText(beer.userNotes);
            // Without a camera, both photo buttons are hidden and no file is checked.
            if (Config.hasCamera) {
                File pic = new File(storageDir, Utility.makeFileName(beer.number));
                Utility.log(LOG_TAG, "checking for image " + pic.toString());
                Bitmap bitmap = null;
                if (pic.exists()) {
                    // Load a downsampled bitmap
                    int size_photo = 250;
                    // The bitmap is decoded downsampled toward 250 by 250 pixels rather than at
                    // full camera size.
                    bitmap = Utility.decodeSampledBitmapFromFile(pic.getPath(), size_photo, size_photo);
                }

                // A missing file and a failed decode both fall back to showing the take-picture
                // button.
                if (bitmap == null) {
                    btnDelete.setVisibility(View.GONE);
                    btnPicture.setVisibility(View.VISIBLE);
                    beerImage.setVisibility(View.GONE);
                    btnPicture.setOnClickListener(v1 -> takePhoto(beer.number));
                } else {
                    bitmap = Utility.imageOreintationValidator(bitmap, pic.getPath());
                    beerImage.setImageBitmap(bitmap);
                    beerImage.setVisibility(View.VISIBLE);
                    btnPicture.setVisibility(View.GONE);
                    btnDelete.setVisibility(View.VISIBLE);
                    btnDelete.setOnClickListener(v1 -> deletePhoto(beer.number));
                }
            } else {
                btnPicture.setVisibility(View.GONE);
                btnDelete.setVisibility(View.GONE);
            }

            // Rebuilds the options menu now that a beer is loaded.
            getActivity().invalidateOptionsMenu();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // During startup, check if arguments are passed to the fragment.
        Bundle args = getArguments();
        // The field set by newInstance or restored state wins; the arguments are read only when
        // the field is still empty.
        if (!"".equals(beerId))
            updateDetailView(beerId);
        else if (args != null) {
            beerId = args.getString(ARG_BEERID);
            if (!"".equals(beerId))
                updateDetailView(beerId);
        }
    }
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Stores the id so onCreateView can restore it after recreation.
        outState.putString(ARG_BEERID, beerId);
    }

    public interface OnDetailSelectedListener {
        void onDetailSelected(String beerId);
    }

    /**
     * The camera writes its full image into a file created beforehand, and a FileProvider content
     * URI is passed as EXTRA_OUTPUT. The authority is this package's name plus ".fileprovider".
     */
    private void takePhoto(String number) {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Uri photoURI = null;
        try {
            // Create the File where the photo should go
            File photoFile = createImageFile(number);
            photoURI = FileProvider.getUriForFile(getContext(),
                    getContext().getPackageName() + ".fileprovider", photoFile);
            takePictureIntent.putExtra(
                    MediaStore.EXTRA_OUTPUT,
                    photoURI);
            activityResultLauncher.launch(takePictureIntent);

        } catch (IOException e) {
            // If the file could not be created, the URI is still null and the camera is switched
            // off app-wide through Config.hasCamera, so later views hide the photo buttons.
            if (photoURI == null) {
                Utility.log(LOG_TAG, "IO Exception: " + e.getLocalizedMessage() + " -> null");
                Config.hasCamera = false;
            } else {
                Utility.log(LOG_TAG, "IO Exception: " + e.getLocalizedMessage() + " -> " + photoURI.toString());
            }
        }
    }

    private void deletePhoto(String number) {
        // Asks for confirmation only when the photo file exists; otherwise nothing happens.
        final File pic = new File(storageDir, Utility.makeFileName(number));

        if (pic.exists()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            // The dialog uses the delete button's localized text as both its title and its
            // message.
            builder.setTitle(btnDelete.getText());
            builder.setMessage(btnDelete.getText());
            builder.setPositiveButton(
                    Utility.getLocaleString(getContext(), R.string.yes, Config.language),
                    (dialog, which) -> {
                        // Only a successful delete swaps the buttons back. If the delete fails,
                        // the dialog just closes.
                        if (pic.delete()) {
                            callBroadCast();
                            btnDelete.setVisibility(View.GONE);
                            btnPicture.setVisibility(View.VISIBLE);
                            btnPicture.setOnClickListener(v -> takePhoto(beer.number));
                            beerImage.setVisibility(View.GONE);
                        }
                        dialog.dismiss();
                    });
            builder.setNegativeButton(
                    Utility.getLocaleString(getContext(), R.string.no, Config.language),
                    (dialog, which) -> dialog.dismiss());
            builder.create().show();

        }
    }

    /**
     * Scan this beer's photo file after it was taken or deleted.
     */
    private void callBroadCast() {
        // Relies on beer being loaded, since the scanned path is built from its number.
        MediaScannerConnection.scanFile(getActivity(), new String[]{
                        new File(storageDir, Utility.makeFileName(beer.number)).getPath()},
                null,
                (path, uri) -> Utility.log(LOG_TAG, "Scanned " + path + ": " + uri));
    }

    /**
     * Deletes any earlier photo for this beer so the new capture replaces it, then creates an
     * empty file for the camera to fill. currentPhotoPath is only logged.
     */
    private File createImageFile(String number) throws IOException {

        // Create an image file name
        String imageFileName = Utility.makeFileName(number);
        File storageDirectory = new File(storageDir);
        // mkdirs also creates a missing Pictures parent folder.
        if (!storageDirectory.exists()) storageDirectory.mkdirs();

        File image = new File(storageDirectory, imageFileName);

        // delete any existing file first
        image.delete();

        // Fails with an IOException if the file cannot be made; takePhoto catches it.
        image.createNewFile();

        String currentPhotoPath = "file:" + image.getAbsolutePath();
        Utility.log(LOG_TAG, "absolute path " + currentPhotoPath);
        return image;
    }

    /**
     * Static, and holds the fragment only weakly, so a running write does not keep a closed
     * fragment in memory. In that case get() may pass null to BeerDatabase.
     */
    private static class UpdateUserInfo extends AsyncTask<Beer, Void, Void> {
        private final WeakReference<DetailFragment> fragmentReference;
        /**
         * True when the write concerns the rating, either a new rating or a cleared one when
         * tasted is unticked.
         */
        private final boolean isRating;

        UpdateUserInfo(DetailFragment fragment, boolean isRating) {
            this.isRating = isRating;
            fragmentReference = new WeakReference<>(fragment);
        }

        @Override
        protected Void doInBackground(Beer... beers) {
            // Only the first Beer passed to execute is written.
            BeerDatabase.updateUserData(fragmentReference.get(), beers[0], isRating);
            return null;
        }
    }
}
