/*
 * Stand-in for an R8-renamed androidx.core helper: the notification action default of API 31.
 */
package unnamed;

import android.app.Notification;

public final class Api31Helper {
    private Api31Helper() {}

    public static void applyActionDefaults(Notification.Action.Builder builder) {
        builder.setAuthenticationRequired(false);
    }
}
