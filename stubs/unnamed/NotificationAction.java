/*
 * Stand-in for an R8-renamed androidx.core NotificationCompat.Action, as CallService builds it: the
 * end-call action, with the fields CallService reads.
 */
package unnamed;

import android.app.PendingIntent;
import android.os.Bundle;

import com.elnoren.evr.R;

public final class NotificationAction {
    public IconCompat icon;
    public final int iconResId = R.drawable.ic_call_secure;
    public final CharSequence title = "End call";
    public final PendingIntent actionIntent;
    public final Bundle extras = null;
    public final boolean allowGeneratedReplies = true;
    public final boolean showsUserInterface = true;

    public NotificationAction(PendingIntent actionIntent) {
        this.actionIntent = actionIntent;
    }
}
