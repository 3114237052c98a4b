// Stand-in for Firebase's RemoteMessage: a push message carrying a data map, a sender and an optional notification.
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
    private final Map<String, String> data;
    private final String from;
    private final Notification notification;

    public RemoteMessage(Map<String, String> data) {
        this(data, null, null);
    }

    public RemoteMessage(Map<String, String> data, String from) {
        this(data, from, null);
    }

    /**
     * A null map gives an empty one; Firebase has no constructor taking a map and builds messages
     * through RemoteMessage.Builder.
     */
    public RemoteMessage(Map<String, String> data, String from, Notification notification) {
        this.data = data == null ? Collections.<String, String>emptyMap()
                : Collections.unmodifiableMap(new HashMap<String, String>(data));
        this.from = from;
        this.notification = notification;
    }

    public String getFrom() {
        return from;
    }

    public Map<String, String> getData() {
        return data;
    }

    public Notification getNotification() {
        return notification;
    }

    public static class Notification {
        private final String body;

        public Notification(String body) {
            this.body = body;
        }

        public String getBody() {
            return body;
        }
    }
}
