/*
 * Wraps a header view that has no fields and needs no binding.
 */
package com.soldenex.kerstbierfest2023.Adapters;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class HeaderViewHolder extends RecyclerView.ViewHolder {

    public HeaderViewHolder(View view){
        super(view);
    }
}
