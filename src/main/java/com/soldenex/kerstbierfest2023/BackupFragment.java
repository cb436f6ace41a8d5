/*
 * Builds a plain-text report of the beers whose status is "Y", with the user's ratings and notes,
 * shows it on screen and lets the user send it through an email chooser. onViewCreated binds the
 * views and the localized texts. getBeers then loads the beers off the main thread and posts
 * makeReport's result back to fill the report field. When Config.hasCamera is set, makeReport also
 * writes the report as KBF_2023.txt into the public Documents folder.
 */
package com.soldenex.kerstbierfest2023;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.soldenex.kerstbierfest2023.Data.BeerDatabase;
import com.soldenex.kerstbierfest2023.Model.Beer;
import com.soldenex.kerstbierfest2023.Model.Config;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BackupFragment extends Fragment {
    ArrayList<Beer> beerList;
    TextView tvMsg;
    TextView tvReport;
    /**
     * Null until the background load has posted its result, so sending before then passes a null
     * text extra.
     */
    String report;
    Button sendReport;

    private void getBeers() {
        // A new executor is made for each call. Shutting it down right after queueing still lets
        // its single task run to completion.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        Handler handler = new Handler(Looper.getMainLooper());

        executor.execute(() -> {
            // For Background Thread
            TreeMap<String, Beer> tLis = BeerDatabase.fillBeers(getActivity(), "status", "Y", 0);
            final ArrayList<Beer> beerList = new ArrayList<>(tLis.values());
            handler.post(() -> {
                // For Updating the UI Thread
                Utility.log("BackupFragment", "got " + beerList.size() + " beers");
                BackupFragment.this.beerList = beerList;
                // makeReport runs here on the main thread, including the optional file write.
                report = makeReport(beerList);
                tvReport.setText(report);
            });
        });
        executor.shutdown();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
// Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_backup, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tvReport = view.findViewById(R.id.lblData);
        tvMsg = view.findViewById(R.id.lblMsg);
        sendReport = view.findViewById(R.id.button_email);
        String msgHtml = Utility.getLocaleString(getContext(),R.string.msg_email, Config.language);
        if (Config.hasCamera) {
            msgHtml += Utility.getLocaleString(getContext(), R.string.save_copy, Config.language);
        }

        tvMsg.setText(msgHtml);
        sendReport.setText(Utility.getLocaleString(getContext(), R.string.email, Config.language));
        sendReport.setOnClickListener(v -> sendReport());
        getBeers();
    }

    private String makeReport(ArrayList<Beer> beerList) {
        StringBuilder sb = new StringBuilder();

        sb.append(getString(R.string.app_name)).append("\n");

        sb.append(Utility.getLocaleString(getContext(), R.string.tastedbeers, Config.language)).append("\n\n");
        for (Beer _beer : beerList) {
            // Example: a beer with number 12, rating 4 and no notes gives its Dutch name followed
            // by "(12)", then the brewery line, then the localized rating label with ": 4", then a
            // blank line. A rating of 0 or less prints "none".
            sb.append(_beer.beer_NL).append(" (").append(_beer.number).append(")\n");
            sb.append(_beer.brewery_NL).append("\n").append(Utility.getLocaleString(getContext(),R.string.rating, Config.language)).append(": ")
                    .append(_beer.userRating > 0 ? _beer.userRating : "none").append("\n")
                    .append(Utility.isNullOrEmpty(_beer.userNotes) ? "\n\n" : _beer.userNotes + "\n\n");
        }
        // save a copy to the public documents folder
        if (Config.hasCamera) {
            File path = getDocStorageDir();
            File f = new File(path, "KBF_2023.txt");
            writeFile(f, sb.toString());
        }
        return sb.toString();
    }

    private void sendReport() {
        final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.app_name));
        emailIntent.putExtra(Intent.EXTRA_TEXT, report);
        // The message/rfc822 type limits the chooser to apps that handle email-style messages. The
        // screen is popped as soon as the chooser is started.
        emailIntent.setType("message/rfc822");

        startActivity(Intent.createChooser(emailIntent, "Send email via.."));
        MainActivity.sFragmentManager.popBackStack();
    }

    public File getDocStorageDir() {
        File file = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DOCUMENTS);
        // The mkdirs result is not checked; if the folder can't be created, the failure shows up
        // as the FileNotFoundException logged in writeFile.
        file.mkdirs();
        return file;

    }

    /**
     * Writes with the platform default charset and closes the stream through try-with-resources.
     * Failures are only logged under BeerCache's tag, so building the report never fails because
     * of the copy.
     */
    private void writeFile(File f, String data) {
        // write file
        try (FileOutputStream fos = new FileOutputStream(f)) {
            // Writes bytes from the specified byte array to this file output stream
            fos.write(data.getBytes());
        } catch (FileNotFoundException e) {
            Utility.log(BeerCache.LOG_TAG, "couldn't find " + f.toString());
        } catch (IOException e) {
            Utility.log(BeerCache.LOG_TAG, "IO exception " + e.getLocalizedMessage());
        }
    }
}
