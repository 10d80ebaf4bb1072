package com.fanjun.keeplive.config;

/**
 * Stand-in for the KeepLive library's service callbacks, which no registry serves.
 */
public interface KeepLiveService {
    void onWorking();

    void onStop();
}
