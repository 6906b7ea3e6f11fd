package com.samsung.android.sdk.richnotification;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the Samsung rich-notification SDK's SrnRichNotificationManager (served by no
 * registry). The watch is not rebuilt: the notifications it would show are kept in one list
 * shared by every manager (see getNotificationsOnWatch) until they are dismissed.
 */
public class SrnRichNotificationManager {

    private static final Map<UUID, SrnRichNotification> sOnWatch = new LinkedHashMap<UUID, SrnRichNotification>();

    public SrnRichNotificationManager(Context context) {
    }

    /**
     * The stand-in watch is always reachable, so there is no link to open.
     */
    public void start() {
    }

    public void stop() {
    }

    /**
     * Shows the notification on the watch and returns the id it is known by there.
     */
    public UUID notify(SrnRichNotification notification) {
        UUID id = UUID.randomUUID();
        synchronized (sOnWatch) {
            sOnWatch.put(id, notification);
        }
        return id;
    }

    public void dismiss(UUID id) {
        synchronized (sOnWatch) {
            sOnWatch.remove(id);
        }
    }

    /**
     * The notifications the watch shows now, oldest first.
     */
    public static Map<UUID, SrnRichNotification> getNotificationsOnWatch() {
        synchronized (sOnWatch) {
            return new LinkedHashMap<UUID, SrnRichNotification>(sOnWatch);
        }
    }
}
