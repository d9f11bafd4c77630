package com.pridelor.qnet4u.model;

/**
 * One row of the share list: an app name and its icon.
 */
public class ShareItem {

    private String title;
    private int icon;

    /**
     * The last two arguments are a counter flag and its count for a badge beside the title. Every
     * share list passes false and "", and the row shows no badge, so they are not kept.
     */
    public ShareItem(String title, int icon, boolean isCounterVisible, String count) {
        this.title = title;
        this.icon = icon;
    }

    public String getTitle() {
        return title;
    }

    /**
     * A drawable resource id, as read from the share_icons typed array.
     */
    public int getIcon() {
        return icon;
    }
}
