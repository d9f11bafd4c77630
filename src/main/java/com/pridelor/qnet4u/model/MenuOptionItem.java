package com.pridelor.qnet4u.model;

/**
 * One choice of the option dialog, for example "Download" with "9.36 MB. View content anytime,
 * online or offline." under it.
 */
public class MenuOptionItem {

    private String title;
    private String subtitle;

    public MenuOptionItem(String title, String subtitle) {
        this.title = title;
        this.subtitle = subtitle;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }
}
