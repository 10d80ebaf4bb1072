package com.fanjun.keeplive.config;

import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the KeepLive library's click listener, which no registry serves.
 */
public interface ForegroundNotificationClickListener {
    void foregroundNotificationClick(Context context, Intent intent);
}
