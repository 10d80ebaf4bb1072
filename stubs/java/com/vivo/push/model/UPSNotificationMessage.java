package com.vivo.push.model;

/**
 * Stand-in for the notification message of vivo's push client, which no registry serves.
 */
public class UPSNotificationMessage {
    private long msgId;
    private String skipContent;

    public UPSNotificationMessage(long msgId, String skipContent) {
        this.msgId = msgId;
        this.skipContent = skipContent;
    }

    public long getMsgId() {
        return msgId;
    }

    public String getSkipContent() {
        return skipContent;
    }
}
