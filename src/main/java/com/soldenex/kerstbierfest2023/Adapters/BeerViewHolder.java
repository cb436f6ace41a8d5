/*
 * Holds the views of one detail_row so binding does not repeat findViewById lookups. The adapters
 * write these views: the beer name, brewery, number, alcohol and color text, the user's and the
 * average rating, and a status icon.
 */
package com.soldenex.kerstbierfest2023.Adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.soldenex.kerstbierfest2023.R;

public class BeerViewHolder extends RecyclerView.ViewHolder {

    public final TextView mNameView;
    public final TextView mBreweryView;
    public final ImageView mTagsView;
    public final TextView mNumber;
    public final RatingBar mRating;
    public final TextView mMisc;
    public final RatingBar mAllRating;

    /**
     * The view must come from detail_row or from a layout with the same ids; a missing id leaves
     * that field null.
     */
    public BeerViewHolder(View view){
        super(view);
        mNameView = view.findViewById(R.id.detail_nameTextView);
        mBreweryView = view.findViewById(R.id.detail_breweryTextView);
        mTagsView = view.findViewById(R.id.detail_imageTag);
        mNumber = view.findViewById(R.id.detail_numberTextView);
        mRating = view.findViewById(R.id.detail_rating);
        mMisc = view.findViewById(R.id.detailColor);
        mAllRating = view.findViewById(R.id.detail_allRating);
    }
}
