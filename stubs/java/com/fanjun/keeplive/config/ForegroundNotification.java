package com.fanjun.keeplive.config;

/**
 * Stand-in for the KeepLive library's foreground notification, which no registry serves. The
 * stand-in does nothing on a tap, so the click listener is not kept.
 */
public class ForegroundNotification {
    private String title;
    private String description;
    private int iconRes;

    public ForegroundNotification(String title, String description, int iconRes, ForegroundNotificationClickListener foregroundNotificationClickListener) {
        this.title = title;
        this.description = description;
        this.iconRes = iconRes;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public int getIconRes() {
        return iconRes;
    }
}
