/*
 * Stand-in for an R8-renamed androidx.core helper for API 37. Its platform setters are not in the
 * SDK 35 this builds against, and the platform's defaults already hold, so it sets nothing.
 */
package unnamed;

import android.app.Notification;

public final class Api37Helper {
    private Api37Helper() {}

    public static void applyActionDefaults(Notification.Action.Builder builder) {
    }

    public static void applyActionFlags(Notification.Action.Builder builder) {
    }
}
