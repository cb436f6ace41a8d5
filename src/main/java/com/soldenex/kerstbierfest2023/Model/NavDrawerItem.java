package com.soldenex.kerstbierfest2023.Model;

/**
 * One entry of the side drawer: its title, icon and the tag that MainActivity dispatches on.
 */
public class NavDrawerItem {
    private final String title;
    private final int icon;
    private final String tag;

    public NavDrawerItem(String title, int icon, String tag) {
        this.title = title;
        this.icon = icon;
        this.tag = tag;
    }

    public String getTitle() {
        return title;
    }

    public int getIcon() {
        return icon;
    }

    public String getTag() {
        return tag;
    }
}
