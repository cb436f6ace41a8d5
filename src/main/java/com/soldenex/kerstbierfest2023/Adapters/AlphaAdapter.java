/*
 * Shows a list of beers in a RecyclerView, one detail_row per beer and no header row. setBeers
 * copies the given list into the adapter's own list and redraws every row. onBindViewHolder then
 * fills each recycled BeerViewHolder from the beer at that position, picking English or Dutch
 * texts by Config.language.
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

public class AlphaAdapter extends RecyclerView.Adapter<BeerViewHolder> {

    /**
     * Owned by the adapter and replaced as a whole by setBeers, so later changes to the caller's
     * list only show after setBeers is called again.
     */
    private final List<Beer> beers = new ArrayList<>();

    public void setBeers(ArrayList<Beer> beerList) {
        beers.clear();
        beers.addAll(beerList);
        // Full refresh with no item animations; every visible row is bound again.
        notifyDataSetChanged();
    }

    @Override
    public BeerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        int layoutIdForListItem = R.layout.detail_row;
        LayoutInflater inflater = LayoutInflater.from(context);
        boolean shouldAttachToParentImmediately = false;

        // attachToRoot is false because RecyclerView adds the row itself; parent is still passed
        // so the row's XML layout params apply.
        View view = inflater.inflate(layoutIdForListItem, parent, shouldAttachToParentImmediately);
        return new BeerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(BeerViewHolder holder, int position) {

        Beer beer = getBeer(position);

        if (beer != null) {
            // Only English mode renames the size, e.g. "vat" becomes "draught" for "en" and stays
            // "vat" otherwise; the name itself always comes from beer_NL.
            String size = (Config.language.equals("en") && beer.size.equals("vat")) ? "draught" : beer.size;
            String color = (Config.language.equals("en")) ? beer.color_EN : beer.color_NL;

            holder.mNameView.setText(beer.beer_NL + " " + size);
            holder.mBreweryView.setText(beer.brewery_NL);
            holder.mNumber.setText(beer.number);

            holder.mMisc.setText(beer.alc + "% " + color);

            // Rows are recycled, so both branches set visibility; otherwise a row that showed a
            // rated beer would keep its stars for an unrated one. INVISIBLE keeps the bar's space
            // so rows line up.
            if (beer.userRating > 0) {
                holder.mRating.setRating(beer.userRating);
                holder.mRating.setVisibility(View.VISIBLE);
            } else {
                holder.mRating.setVisibility(View.INVISIBLE);
            }

            if (beer.averageRating > 0) {
                holder.mAllRating.setRating((float) beer.averageRating);
                holder.mAllRating.setVisibility(View.VISIBLE);
            } else {
                holder.mAllRating.setVisibility(View.INVISIBLE);
            }

            // "Y" shows the check icon and "T" the to-do icon. Null or any other value clears the
            // image, so a recycled row drops the previous icon.
            if (beer.userStatus == null) {
                holder.mTagsView.setImageDrawable(null);
            } else {
                switch (beer.userStatus) {
                    case "Y":
                        holder.mTagsView.setImageResource(R.drawable.bcheck);
                        break;
                    case "T":
                        holder.mTagsView.setImageResource(R.drawable.ic_todo);
                        break;
                    default:
                        holder.mTagsView.setImageDrawable(null);
                        break;
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return beers.size();
    }

    private Beer getBeer(int position){
        return beers.get(position);
    }
}
