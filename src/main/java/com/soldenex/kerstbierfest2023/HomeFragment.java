/*
 * Splash screen that sets the app name as the activity title and shows a localized welcome text.
 */
package com.soldenex.kerstbierfest2023;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.soldenex.kerstbierfest2023.Model.Config;

// splash screen

public class HomeFragment extends Fragment {
    public HomeFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_home, container, false);
        getActivity().setTitle(R.string.app_name);
        return v;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView lbl = view.findViewById(R.id.home_txtLabel);
        // The text is set only if the layout has the label, so a layout without it does not crash.
        if (lbl != null) {
            lbl.setText(Utility.getLocaleString(getContext(), R.string.splash_text, Config.language));
        }
    }
}
