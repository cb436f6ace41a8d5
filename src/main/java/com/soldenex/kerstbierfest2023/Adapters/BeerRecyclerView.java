/*
 * Shows the beer list under a single header row. Adapter position 0 is always the view given to
 * setHeader, and positions 1 onward map to the beers one index lower. setHeader must be called
 * before the RecyclerView creates its first row, because onCreateViewHolder wraps headerView
 * directly. setBeers replaces the list and redraws. Binding fills each BeerViewHolder as a plain
 * list would, with English or Dutch texts chosen by Config.language.
 */
package com.soldenex.kerstbierfest2023.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.soldenex.kerstbierfest2023.Model.Beer;
import com.soldenex.kerstbierfest2023.Model.Config;
import com.soldenex.kerstbierfest2023.R;

import java.util.ArrayList;
import java.util.List;

public class BeerRecyclerView extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type ids returned by getItemViewType and checked in onCreateViewHolder.
     */
    private static final int VIEW_HEADER = 0;
    private static final int VIEW_NORMAL = 1;

    private final List<Beer> beerList = new ArrayList<>();
    /**
     * This same View instance is wrapped whenever a header holder is created; it is not inflated
     * here.
     */
    private View headerView;

    public BeerRecyclerView(Context context) {
    }

    public BeerRecyclerView(Context context, String name) {
    }

    @Override
    public int getItemViewType(int position) {
        // Only the first position is the header, so a list of n beers gives n+1 items.
        return (position == 0) ? VIEW_HEADER : VIEW_NORMAL;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_HEADER) {
            return new HeaderViewHolder(headerView);
        } else {
            Context context = parent.getContext();
            int layoutIdForListItem = R.layout.detail_row;
            LayoutInflater inflater = LayoutInflater.from(context);
            boolean shouldAttachToParentImmediately = false;
            View view = inflater.inflate(layoutIdForListItem, parent, shouldAttachToParentImmediately);

            return new BeerViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Returns null for position 0, which the next line skips because the header needs no
        // binding.
        Beer beer = getBeer(position);

        if (position == 0) return;

        // Every position above 0 has type VIEW_NORMAL, so this holder was built as a
        // BeerViewHolder.
        BeerViewHolder viewHolder = (BeerViewHolder) holder;
        if (beer != null) {
            // For example, "vat" becomes "draught" only when the language is "en".
            String size = (Config.language.equals("en") && beer.size.equals("vat")) ? "draught" : beer.size;
            String color = (Config.language.equals("en")) ? beer.color_EN : beer.color_NL;

            viewHolder.mNameView.setText(beer.beer_NL + " " + size);
            viewHolder.mBreweryView.setText(beer.brewery_NL);
            viewHolder.mNumber.setText(beer.number);

            viewHolder.mMisc.setText(beer.alc + "% " + color);

            // Both branches set visibility so a recycled row does not keep the previous beer's
            // stars.
            if (beer.userRating > 0) {
                viewHolder.mRating.setRating(beer.userRating);
                viewHolder.mRating.setVisibility(View.VISIBLE);
            } else {
                viewHolder.mRating.setVisibility(View.INVISIBLE);
            }

            if (beer.averageRating > 0.) {
                viewHolder.mAllRating.setRating((float) beer.averageRating);
                viewHolder.mAllRating.setVisibility(View.VISIBLE);
            } else {
                viewHolder.mAllRating.setVisibility(View.INVISIBLE);
            }

            // A null or unknown status clears the icon so a recycled row shows no stale tag.
            if (beer.userStatus == null) {
                viewHolder.mTagsView.setImageDrawable(null);
            } else {
                switch (beer.userStatus) {
                    case "Y":
                        viewHolder.mTagsView.setImageResource(R.drawable.bcheck);
                        break;
                    case "T":
                        viewHolder.mTagsView.setImageResource(R.drawable.ic_todo);
                        break;
                    default:
                        viewHolder.mTagsView.setImageDrawable(null);
                }
            }
        }
    }

    public void setHeader(View view) {
        this.headerView = view;
    }

    @Override
    public int getItemCount() {
        // The extra item is the header, so an empty beer list still yields 1.
        return beerList.size() + 1;
    }

    private Beer getBeer(int position) {
        // Shifts past the header by one, e.g. position 3 reads beerList index 2.
        if (position > 0) {
            return beerList.get(position - 1);
        }

        return null;
    }

    public void setBeers(ArrayList<Beer> beers) {
        beerList.clear();
        beerList.addAll(beers);
        notifyDataSetChanged();
    }
}
