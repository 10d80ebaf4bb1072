/*
 * A WebView shadow, installed by each test's @Config, that adds every two-argument loadUrl call to
 * a static list and then lets ShadowWebView handle it as usual.
 */
package com.gardafen.loodi;

import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps every URL the WebView is asked to load, javascript: calls included.
 */
@Implements(WebView.class)
public class RecordingWebView extends ShadowWebView {
    /**
     * The list is static and shared by all WebViews, and nothing here clears it.
     */
    public static final List<String> URLS = new CopyOnWriteArrayList<String>();

    @Implementation
    @Override
    protected void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
        URLS.add(url);
        super.loadUrl(url, additionalHttpHeaders);
    }
}
