/*
 * Builds a feedback e-mail from a form and sends it through the user's chosen mail app, then
 * leaves the screen. An optional name, passed to newInstance and reread from the arguments after
 * recreation, shows the pub label, preselects the data-correction type and is added to the
 * message. Device and app details are appended to the body so problems can be diagnosed.
 */
package com.soldenex.kerstbierfest2023;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.soldenex.kerstbierfest2023.Model.Config;

public class FeedbackFragment extends Fragment {
    public static final String ARG_NAME = "NAME";
    public static final String VALUE_CORRECTION = "Correction to data in the App";

    private String mPubName;

    /**
     * Avoids repeating the maker: manufacturer "Google" with model "Google Pixel" gives "Google
     * Pixel", and "samsung" with model "SM-A5" gives "Samsung SM-A5".
     */
    public String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    /**
     * Upper-cases only the first character and returns null or empty input as "".
     */
    private String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }


    /**
     * Create a new instance of this fragment using the provided parameters.
     *
     * @param pubName name the feedback is about, or null.
     * @return A new instance of fragment FeedbackFragment.
     */
    public static FeedbackFragment newInstance(String pubName) {
        FeedbackFragment fragment = new FeedbackFragment();
        fragment.mPubName = pubName;
        Bundle args = new Bundle();
        args.putString(ARG_NAME, pubName);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_feedback, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Button btn = view.findViewById(R.id.ButtonSendFeedback);

        final TextView txtName = view.findViewById(R.id.feedbackName);
        final TextView txtBody = view.findViewById(R.id.EditTextFeedbackBody);
        final Spinner spnFeedbackType = view.findViewById(R.id.SpinnerFeedbackType);
        final CheckBox chkResponse = view.findViewById(R.id.CheckBoxResponse);
        final TextView txtPub = view.findViewById(R.id.feedbackPub);
        TextView txtTitle = view.findViewById(R.id.feedbackTitle);
        // A recreated fragment gets the name back from its arguments.
        if (getArguments() != null) mPubName = getArguments().getString(ARG_NAME);

        txtName.setHint(Utility.getLocaleString(getContext(), R.string.feedbackname, Config.language));
        chkResponse.setText(Utility.getLocaleString(getContext(), R.string.feedbackresponse, Config.language));
        txtTitle.setText(Utility.getLocaleString(getContext(), R.string.feedbacktitle, Config.language));
        if (mPubName != null) {
            txtPub.setVisibility(View.VISIBLE);
            // Moves the spinner to the entry that Utility.getIndex matches with VALUE_CORRECTION.
            spnFeedbackType.setSelection(Utility.getIndex(spnFeedbackType, VALUE_CORRECTION));
        }

        btn.setText(Utility.getLocaleString(getContext(), R.string.feedbackbutton, Config.language));
        btn.setOnClickListener(v -> {
            String email = getResources().getString(R.string.feedback_email);
            String subject = spnFeedbackType.getSelectedItem().toString();

            String message = "From: " + txtName.getText().toString() + "\n\n" +
                    txtBody.getText().toString() + "\n\n";

            // The country code of the current locale, such as "BE".
            String locale = getResources().getConfiguration().locale.getCountry();
            if (!Utility.isNullOrEmpty(mPubName))
                message = message + "\nRegarding: " + mPubName + "\n";

            if (chkResponse.isChecked()) message = message + "\n\nA response is requested\n";
            message = message + "The following details relate to your application and device. It helps";
            message = message + "diagnose technical issues but you may delete it if you wish\n\n";
            // The build number is reported offset by 100, so a buildNumber of 5 shows as 105.
            message = message + "Build number: " + (Config.buildNumber + 100) + "\n";
            message = message + "Android version: " + Build.VERSION.RELEASE + "\n";
            message = message + "Android device:" + getDeviceName() + "\n";
            message = message + "Application serial #: " + Config.UUID + "\n";
            message = message + "Locale:" + locale + "\n";

            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
            intent.putExtra(Intent.EXTRA_TEXT, message);
            // The message/rfc822 type limits the chooser to apps that handle e-mail.
            intent.setType("message/rfc822");
            startActivity(Intent.createChooser(intent, "Send email via.."));
            // Leaves the feedback screen as soon as the chooser starts, whether or not a mail is
            // sent.
            MainActivity.sFragmentManager.popBackStack();
        });
    }
}
