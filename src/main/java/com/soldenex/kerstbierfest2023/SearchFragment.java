/*
 * A search screen: a text field and a button above a single-column beer list inherited from
 * RecyclerFragment. Pressing the button hides the keyboard and clears the header and the list. It
 * then runs BeerDatabase.searchBeers, stores the results in the shared BeerDatabase.beerList and
 * shows them, so setBeerlist writes a count header. The search text is kept in two places: the
 * preferences key "search", saved in onPause and read in onResume, and the instance state under
 * ARG_SEARCH.
 */
package com.soldenex.kerstbierfest2023;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.soldenex.kerstbierfest2023.Data.BeerDatabase;
import com.soldenex.kerstbierfest2023.Model.Beer;
import com.soldenex.kerstbierfest2023.Model.Config;

import java.util.ArrayList;
import java.util.TreeMap;

public class SearchFragment extends RecyclerFragment {
    private static final String LOG_TAG = SearchFragment.class.getSimpleName();
    static final String ARG_SEARCH = "search";

    EditText etSearch;
    String searchText;

    // Locates the desired beers and shows them
    private void getBeers(String searchText) {
        // The results come back in the TreeMap's key order, and values() keeps that order in the
        // list.
        TreeMap<?, Beer> filteredList = BeerDatabase.searchBeers(getActivity(), searchText);
        ArrayList<Beer> list = new ArrayList<>(filteredList.values());
        // Replaces the shared static list with these results, so other code that reads
        // BeerDatabase.beerList sees the latest search.
        BeerDatabase.beerList = list;

        setBeerlist(list);
    }

    public interface OnDetailSelectedListener {
        void onDetailSelected(String key);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The last two arguments ensure LayoutParams are inflated properly.
        View rootView = inflater.inflate(R.layout.fragment_search, container, false);

        RecyclerView recyclerView = rootView.findViewById(R.id.search_list_view);
        setRecyclerView(recyclerView);
        // Forces one column and an empty header text, which lets setBeerlist write the result
        // count.
        setupLayoutManager(true);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        etSearch = view.findViewById(R.id.search_text);

        // After the fragment is recreated, the saved query runs again unless it is empty.
        if (savedInstanceState != null) {
            searchText = savedInstanceState.getString(ARG_SEARCH);
            if (!"".equals(searchText)) {
                getBeers(searchText);
            }
        } else {
            // searchText is only set in onPause and onResume, which run after this method. So this
            // branch finds text only when the same fragment instance rebuilds its view, for
            // example on return from the back stack.
            if (searchText != null && !searchText.isEmpty()) {
                etSearch.setText(searchText);
                getBeers(searchText);
            }
        }

        Button btnSearchBeers = view.findViewById(R.id.search_button);          // run query when pressing the button
        TextView tv_title = view.findViewById(R.id.search_title);

        // Title bar
        btnSearchBeers.setText(Utility.getLocaleString(getContext(), R.string.search_button, Config.language));
        etSearch.setHint(Utility.getLocaleString(getContext(), R.string.search_hint, Config.language));
        tv_title.setText(Utility.getLocaleString(getContext(), R.string.search_title, Config.language));

        btnSearchBeers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String searchText = etSearch.getText().toString();

                // hide keyboard when searching
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(etSearch.getWindowToken(), 0);
                // The header is emptied first so setBeerlist writes a fresh count for the new
                // results.
                setHeaderText("");
                // Resets the shared scroll position, so the new results start at the top instead
                // of a position saved from an earlier list.
                clearBeerList();
                getBeers(searchText);
            }
        });
    }

    //Save the screen settings in case the user reruns the app later
    @Override
    public void onPause() {
        super.onPause();
        // Persists the current text so onResume, even in a later run of the app, reads it back.
        searchText = etSearch.getText().toString();
        Utility.saveToPreferences(getContext(), "search", searchText);
    }

    @Override
    public void onResume() {
        super.onResume();
        // An empty string is the default when nothing was saved.
        searchText = Utility.readFromPreferences(getContext(), "search", "");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // etSearch is null if the view was never created; in that case no search text is saved.
        if (etSearch != null) {
            outState.putString(ARG_SEARCH, etSearch.getText().toString());
        }
    }
}
