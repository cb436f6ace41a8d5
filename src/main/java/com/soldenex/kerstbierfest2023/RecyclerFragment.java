/*
 * A beer list fragment that shows a text header as row 0 and then the beers in a grid of one or
 * two columns. The calls must come in order: setRecyclerView, then setupLayoutManager, which
 * builds the layout manager, the header and the adapter, and only then setBeerlist or
 * clearBeerList. A tap on a beer row reaches the host activity through OnDetailSelectedListener.
 * That callback is bound in onResume and dropped in onPause and onDetach. The scroll position is
 * stored in static fields in onPause, so every instance shares it, and setBeerlist restores it
 * when a new list is shown.
 */
package com.soldenex.kerstbierfest2023;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.soldenex.kerstbierfest2023.Adapters.BeerRecyclerView;
import com.soldenex.kerstbierfest2023.Model.Beer;
import com.soldenex.kerstbierfest2023.Model.Config;

import java.util.ArrayList;

public class RecyclerFragment extends Fragment {
    // the fragment initialization parameters
    public static final String ARG_STRING_PARAM = "string_parameter";
    public static final String ARG_TITLE = "title";

    public String mParam;
    public String mFragmentTitle;
    private GridLayoutManager mLayoutManager;
    private TextView mHeader;
    private OnDetailSelectedListener callback;
    private BeerRecyclerView beerAdapter;
    private RecyclerView mRecyclerView;
    private RecyclerItemClickListener mListener;
    /**
     * Static, so the saved position outlives the fragment and is shared by all instances,
     * subclasses included; -1 means nothing is saved. sIndex is the adapter position of the first
     * visible row, and sTop is that row's pixel offset below the top padding.
     */
    private static int sIndex = -1;
    private static int sTop = -1;

    /**
     * Does nothing until onPause has recorded a position, and needs mLayoutManager from
     * setupLayoutManager.
     */
    public void setScrollPosition() {
        if (sIndex != -1) {
            mLayoutManager.scrollToPositionWithOffset(sIndex, sTop);       //move back to where left off
        }
    }

    /**
     * Clears the shared saved position, so a later setScrollPosition in any instance leaves the
     * list where it is, then jumps this list to the top.
     */
    public void resetScrollPosition() {
        sIndex = -1;
        sTop = -1;
        mLayoutManager.scrollToPositionWithOffset(0, 0);       //move back to top
    }

    public interface OnDetailSelectedListener {
      void onDetailSelected(String key);
    }

    public void setFragmentTitle(String title) {
        mFragmentTitle = title;
    }

    public void setHeaderText(String headerText) {
        mHeader.setText(headerText);
    }

    /**
     * The "pref_two_column" preference defaults to true; forceOne overrides it and gives a single
     * column.
     */
    public void setupLayoutManager(boolean forceOne, String headerText) {
        boolean twoColumnPref = Utility.readFromPreferences(getActivity(), "pref_two_column", true);
        // controls whether we use one or two columns
        if (forceOne || !twoColumnPref)
            mLayoutManager = new GridLayoutManager(getActivity(), 1);
        else {
            mLayoutManager = new GridLayoutManager(getActivity(), 2);
            mLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // The header at position 0 spans both columns and each beer takes one.
                    // Positions 1 and 2 share the first row below the header, 3 and 4 the next.
                    return position == 0 ? 2 : 1;
                }
            });
        }

        // A new header view is built on every call, so any text on an earlier header is lost. An
        // empty headerText lets setBeerlist fill in a count later.
        int headerPadding = 15;
        // message before first elements
        mHeader = new TextView(getActivity());
        mHeader.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mHeader.setTextColor(Color.parseColor("#000000"));
        mHeader.setPadding(headerPadding, 2, 2, headerPadding);
        mHeader.setTextSize(16);
        mHeader.setText(headerText);

        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setHasFixedSize(true);

        // Each call installs a fresh, empty adapter, so beers must be set again through
        // setBeerlist afterwards.
        beerAdapter = new BeerRecyclerView(getActivity());
        beerAdapter.setHeader(mHeader);
        mRecyclerView.setAdapter(beerAdapter);
    }

    public void setupLayoutManager(boolean forceOne) {
        setupLayoutManager(forceOne, "");
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        mRecyclerView = recyclerView;
    }

    /**
     * Requires setupLayoutManager first, since beerAdapter and mHeader are created there.
     */
    public void setBeerlist(final ArrayList<Beer> beerList) {
        beerAdapter.setBeers(beerList);
        // The saved scroll position is applied after the data is set, so the restored index points
        // into this list.
        setScrollPosition();

        // Set header if not already set
        if (mHeader.getText().length() == 0) {
            // A count of exactly 1 takes the singular string and any other count, 0 included, the
            // plural. The count is joined directly to the localized text, so any space must come
            // from the string resource.
            if (beerList.size() == 1) {
                setHeaderText("" + beerList.size() + Utility.getLocaleString(getContext(), R.string.beer_found, Config.language));
            } else {
                setHeaderText("" + beerList.size() + Utility.getLocaleString(getContext(), R.string.beers_found, Config.language));
            }
        }

        // Listen for beer clicks on items in the recyclerview
        if (beerList.size() > 0) {
            // The listener of an earlier list is replaced, so a tap always reads this list.
            mRecyclerView.removeOnItemTouchListener(mListener);
            // The click handler keeps a reference to this beerList, so taps always index the list
            // passed in this call.
            mListener = new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
                // Adapter position p maps to beerList index p-1 because row 0 is the header.
                // Tapping position 3 sends the number of beerList.get(2).
                @Override
                public void onItemClick(View view, int position) {
                    // Don't allow header to be clicked on
                    if (position > 0 && position <= beerList.size())
                        callback.onDetailSelected(beerList.get(position-1).number);
                }
            });

            mRecyclerView.addOnItemTouchListener(mListener);
        }
    }

    /**
     * Shows an empty list, drops the click listener and resets the shared scroll position to the
     * top.
     */
    public void clearBeerList() {
        ArrayList<Beer> emptyList = new ArrayList<>();
        beerAdapter.setBeers(emptyList);
        mRecyclerView.removeOnItemTouchListener(mListener);   // Clear out any previous clicks we listened for before
        resetScrollPosition();
        mListener = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = this.getArguments();
        // Arguments are optional; without them mParam stays as it was.
        if (args != null) {
            mParam = args.getString(ARG_STRING_PARAM);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Title and parameter go into the saved state under the same keys used for arguments.
        outState.putString(ARG_TITLE, mFragmentTitle);
        outState.putString(ARG_STRING_PARAM, mParam);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets this fragment add items to the options menu.
        setHasOptionsMenu(true);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        callback = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        // For an empty list this returns -1, RecyclerView.NO_POSITION, which setScrollPosition
        // then ignores. The first child's top minus the top padding is the offset that
        // scrollToPositionWithOffset needs to put the row back at the same pixel spot.
        sIndex = mLayoutManager.findFirstVisibleItemPosition();
        View startView = mRecyclerView.getChildAt(0);
        if (startView != null) {
            sTop = (startView.getTop() - mRecyclerView.getPaddingTop());
        } else {
            sTop = 0;
        }
        // Taps that arrive while paused have no callback until onResume binds it again.
        callback = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        FragmentActivity a = getActivity();
        try {
            // The host activity must implement OnDetailSelectedListener. If it does not, resuming
            // throws a ClassCastException that names the activity.
            callback = (OnDetailSelectedListener) a;
        } catch (ClassCastException e) {
            throw new ClassCastException(a.toString() + " must implement OnFragmentInteractionListener");
        }
    }
}
