/*
 * Feeds the side drawer's ListView from a list of NavDrawerItem objects. The list passed to the
 * constructor is kept as it is, not copied, and it is read by position in every method. getView
 * inflates drawer_list_item only when no recycled row is offered, and then sets the row's icon and
 * title from the item at that position.
 */
package com.soldenex.kerstbierfest2023.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldenex.kerstbierfest2023.Model.NavDrawerItem;
import com.soldenex.kerstbierfest2023.R;

import java.util.ArrayList;

/**
 * Side drawer rows: the item's icon and title. getItem returns the NavDrawerItem itself.
 */
public class NavDrawerListAdapter extends BaseAdapter {

    private final Context context;
    private final ArrayList<NavDrawerItem> navDrawerItems;

    public NavDrawerListAdapter(Context context, ArrayList<NavDrawerItem> navDrawerItems) {
        this.context = context;
        this.navDrawerItems = navDrawerItems;
    }

    @Override
    public int getCount() {
        return navDrawerItems.size();
    }

    @Override
    public Object getItem(int position) {
        return navDrawerItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id stays tied to an item only while the list keeps
        // its order.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it stands, and both icon and title are set again below, so
        // nothing from its earlier item stays on screen.
        if (convertView == null) {
            // attachToRoot is false because the ListView adds the row itself; parent only supplies
            // the layout parameters.
            convertView = LayoutInflater.from(context).inflate(R.layout.drawer_list_item, parent, false);
        }
        NavDrawerItem item = navDrawerItems.get(position);
        ((ImageView) convertView.findViewById(R.id.icon)).setImageResource(item.getIcon());
        ((TextView) convertView.findViewById(R.id.title)).setText(item.getTitle());
        return convertView;
    }
}
