package com.meizu.cloud.pushsdk.platform.message;

/**
 * Stand-in for a status of Meizu's push client, which no registry serves.
 */
public class RegisterStatus {
    private String pushId;

    public RegisterStatus(String pushId) {
        this.pushId = pushId;
    }

    public String getPushId() {
        return pushId;
    }
}
