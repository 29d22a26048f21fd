package com.galdanex.fanli.eventbus;

import java.util.Map;

/**
 * Event bus message for a push notification received while the app runs.
 */
public class ReceivePushNotificationEvent {
    public final String title;
    public final String content;
    public final Map<String, String> extraMap;

    public ReceivePushNotificationEvent(String title, String content, Map<String, String> extraMap) {
        this.title = title;
        this.content = content;
        this.extraMap = extraMap;
    }
}
