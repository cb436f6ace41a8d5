/*
 * Lists the beers that match a selection column and value, sorted by the position chosen in a sort
 * spinner, and passes a tapped beer's number to the host activity. Each spinner choice queues
 * getBeers on a single-thread executor. The background task reads the selection fields, queries
 * BeerDatabase and posts the result to the main thread, where setUpList gives it to the adapter
 * and rebinds the item-click listener. The sort code and the selection are saved and restored when
 * the fragment is recreated. The host must implement OnDetailSelectedListener, which is taken in
 * onResume and cleared in onPause.
 */
package com.soldenex.kerstbierfest2023;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.soldenex.kerstbierfest2023.Adapters.AlphaAdapter;
import com.soldenex.kerstbierfest2023.Data.BeerDatabase;
import com.soldenex.kerstbierfest2023.Model.Beer;
import com.soldenex.kerstbierfest2023.Model.Config;

import java.util.ArrayList;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AlphaFragment extends SimpleRecyclerFragment {

    static final String ARG_SORT = "sort";
    static final String ARG_PARAM = "selectParam";
    static final String ARG_TYPE = "selectType";
    private static final String LOG_TAG = "AlphaFragment";
    /**
     * -1 means no sort has been chosen yet; onSaveInstanceState and onViewCreated act only on
     * values of 0 or more.
     */
    private int sortCode = -1;
    private String selectType;
    private String selectParam;
    /**
     * Set on the background thread when a load starts and cleared on the UI thread once the new
     * list is in place; taps are ignored while it is true.
     */
    private boolean databasePending = false;
    private AlphaAdapter mAlphaAdapter;
    private ArrayList<Beer> beerList;
    private OnDetailSelectedListener mCallback;
    private RecyclerItemClickListener mListener;
    /**
     * Loads run one at a time in the order asked, so the last sort chosen is the one shown.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Keeps the selection both in fields, for immediate use, and in the arguments bundle under
     * ARG_TYPE and ARG_PARAM.
     */
    public static AlphaFragment newInstance(String _selectType, String _selectParam) {
        AlphaFragment fragment = new AlphaFragment();

        fragment.selectType = _selectType;
        fragment.selectParam = _selectParam;
// create arguments
        Bundle args = new Bundle();
        args.putString(ARG_TYPE, _selectType);
        args.putString(ARG_PARAM, _selectParam);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * get the beers from database (asynchronous - non-blocking)
     */
    private void getBeers(int _sort) {
        // The result is posted to the main looper, so the adapter and views are only touched on
        // the UI thread.
        Handler handler = new Handler(Looper.getMainLooper());

        executor.execute(() -> {
            // For Background Thread
            String column2 = selectType;
            // The selection is read when the task runs, not when it is queued.
            String param2 = selectParam;
            // Flag database pending
            databasePending = true;
            // The list is built from the TreeMap's values, which come out in key order. So the
            // order on screen follows the keys that fillBeers builds for the given sort.
            TreeMap<String, Beer> tLis = BeerDatabase.fillBeers(getActivity(), column2, param2, _sort);

            final ArrayList<Beer> beerList = new ArrayList<>(tLis.values());
            handler.post(() -> {
                // For Updating the UI Thread

                Utility.log(LOG_TAG, "got " + beerList.size() + " beers");
                // The local list shadows the field; this assignment publishes it to the field that
                // click handling reads.
                AlphaFragment.this.beerList = beerList;
                setUpList();
                databasePending = false;
            });
        });
    }

    @Override
    public void onResume() {
        super.onResume();
// make sure main activity implements interface
        FragmentActivity a = getActivity();
        try {
            mCallback = (AlphaFragment.OnDetailSelectedListener) a;
        } catch (ClassCastException e) {
            throw new ClassCastException(a.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mCallback = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops new loads from being accepted; loads already queued still run and post their
        // results.
        executor.shutdown();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_alpha, container, false);
        RecyclerView recyclerView = rootView.findViewById(R.id.alpha_list_view);
        setRecyclerView(recyclerView);
        mAlphaAdapter = new AlphaAdapter();
        setupLayoutManager(mAlphaAdapter);
        TextView lblSort = rootView.findViewById(R.id.sortLabel);
        lblSort.setText(Utility.getLocaleString(getContext(), R.string.sorttype, Config.language));

// sort spinner
        Spinner spinSort = rootView.findViewById(R.id.spinnerSort);
// get localized sort array
// Create an ArrayAdapter using the string array and a default spinner layout
        ArrayAdapter<CharSequence> adapter = new ArrayAdapter<>(getContext(),
                android.R.layout.simple_spinner_item, Utility.getLocaleArray(getContext(), R.array.sortlist, Config.language));
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinSort.setAdapter(adapter);
        spinSort.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // The position in the localized sort array is used directly as the sort code
                // passed to BeerDatabase.fillBeers.
                sortCode = pos;
                getBeers(sortCode);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Bundle.getInt returns 0 when "sort" is missing. So a bundle saved while sortCode was
        // still -1 restores as sort 0 with null selection strings.
        if (savedInstanceState != null) {
            sortCode = savedInstanceState.getInt("sort");
            selectType = savedInstanceState.getString("selectType");
            selectParam = savedInstanceState.getString("selectParam");
        }
// set activity title
        getActivity().setTitle(Utility.formatTitle(getContext(), selectType, selectParam));
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
// restore sortcode
        if (savedInstanceState != null) {
            sortCode = savedInstanceState.getInt("sort");
            selectType = savedInstanceState.getString("selectType");
            selectParam = savedInstanceState.getString("selectParam");
            // Reloads only when a real sort was saved. The same fields are also restored in
            // onCreateView, which runs first, so the title already uses them.
            if (sortCode >= 0) getBeers(sortCode);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Nothing is saved before the first sort choice.
        if (sortCode >= 0) {
            savedInstanceState.putInt("sort", sortCode);
            savedInstanceState.putString("selectType", selectType);
            savedInstanceState.putString("selectParam", selectParam);
        }
    }

    private void setUpList() {
        /* set up RecyclerViewAdapter when beerList is ready */
        mAlphaAdapter.setBeers(beerList);

        setScrollPosition();

        // The previous load's listener is replaced, so the list holds one.
        getRecyclerView().removeOnItemTouchListener(mListener);
        // The position indexes the beerList field as it is at the moment of the tap, which is the
        // list just given to the adapter.
        getRecyclerView().addOnItemTouchListener(mListener = new RecyclerItemClickListener(getActivity(),
                (view, position) -> {
                    // While a load is pending, or while paused with no host to notify, taps do
                    // nothing.
                    if (!databasePending && mCallback != null) {
// selection might still be in progress
                        String _strSelection = beerList.get(position).number;
                        mCallback.onDetailSelected(_strSelection);
                    }
                }));
    }

    /**
     * Implemented by the host activity to show details for the beer number passed in.
     */
    public interface OnDetailSelectedListener {
        void onDetailSelected(String number);
    }
}
