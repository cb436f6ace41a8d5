/*
 * A plain vertical list fragment whose adapter is supplied by the caller. setRecyclerView must
 * come before setupLayoutManager. onPause stores the scroll position in static fields, and
 * setScrollPosition restores it. These statics belong to this class alone and are shared by all
 * its instances, apart from RecyclerFragment's.
 */
package com.soldenex.kerstbierfest2023;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.soldenex.kerstbierfest2023.Adapters.BeerViewHolder;

public class SimpleRecyclerFragment extends Fragment {
    private LinearLayoutManager mLayoutManager;
    private RecyclerView mRecyclerView;

    /**
     * -1 means no position has been saved; sTop is the pixel offset of the first visible row below
     * the top padding.
     */
    private static int sIndex = -1;
    private static int sTop = -1;

    public void setScrollPosition() {
        if (sIndex != -1) {
            mLayoutManager.scrollToPositionWithOffset(sIndex, sTop);       //move back to where left off
        }
    }

    /**
     * Replaces any previous layout manager and adapter. Call setScrollPosition afterwards to
     * return to the saved row.
     */
    public void setupLayoutManager(RecyclerView.Adapter<BeerViewHolder> beerAdapter) {
        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setAdapter(beerAdapter);
        mLayoutManager.setSmoothScrollbarEnabled(true);
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        mRecyclerView = recyclerView;
    }
    public RecyclerView getRecyclerView() {
        return mRecyclerView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        // An empty list yields -1 here, which setScrollPosition skips. With no child view the
        // offset falls back to 0.
        sIndex = mLayoutManager.findFirstVisibleItemPosition();
        View startView = mRecyclerView.getChildAt(0);
        if (startView != null) {
            sTop = (startView.getTop() - mRecyclerView.getPaddingTop());
        } else {
            sTop = 0;
        }
    }
}
