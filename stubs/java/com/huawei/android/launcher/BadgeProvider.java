package com.huawei.android.launcher;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the badge provider of Huawei's launcher (authority
 * com.huawei.android.launcher.settings), which this machine lacks. call("change_badge") keeps the
 * count for the package and class it is given; it has no rows to query or change.
 */
public class BadgeProvider extends ContentProvider {
    public static final String AUTHORITY = "com.huawei.android.launcher.settings";
    private final Map<String, Integer> badges = new HashMap<String, Integer>();

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        if (!"change_badge".equals(method)) {
            throw new IllegalArgumentException("unknown method " + method);
        }
        badges.put(extras.getString("package") + "/" + extras.getString("class"), extras.getInt("badgenumber"));
        return null;
    }

    /**
     * The count for package/class, or null where none was set.
     */
    public Integer getBadge(String packageName, String className) {
        return badges.get(packageName + "/" + className);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
