package com.meizu.cloud.pushsdk.platform.message;

/**
 * Stand-in for a status of Meizu's push client, which no registry serves. The app reads nothing
 * from it.
 */
public class PushSwitchStatus {
}
