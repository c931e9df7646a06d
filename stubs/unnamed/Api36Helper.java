/*
 * Stand-in for an R8-renamed androidx.core helper for API 36. Its platform setter is not in the
 * SDK 35 this builds against, and the platform's default already holds, so it sets nothing.
 */
package unnamed;

import android.app.Notification;

public final class Api36Helper {
    private Api36Helper() {}

    public static void applyNotificationDefaults(Notification.Builder builder) {
    }
}
