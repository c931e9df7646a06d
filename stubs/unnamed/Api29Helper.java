/*
 * Stand-in for an R8-renamed androidx.core helper: the notification defaults of API 29.
 */
package unnamed;

import android.app.Notification;

/**
 * Each method writes a fixed value, where androidx.core's own helper passes the value held by the
 * compat builder or action.
 */
public final class Api29Helper {
    private Api29Helper() {}

    public static void applyActionDefaults(Notification.Action.Builder builder) {
        builder.setContextual(false);
    }

    public static void applyNotificationDefaults(Notification.Builder builder) {
        builder.setAllowSystemGeneratedContextualActions(true);
    }

    public static void applyNotificationMetadata(Notification.Builder builder) {
        builder.setBubbleMetadata(null);
    }
}
