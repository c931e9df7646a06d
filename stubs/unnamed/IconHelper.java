/*
 * Stand-in for an R8-renamed androidx.core helper: an adaptive bitmap icon from a content uri.
 */
package unnamed;

import android.graphics.drawable.Icon;
import android.net.Uri;

public final class IconHelper {
    private IconHelper() {}

    public static Icon fromAdaptiveUri(Uri uri) {
        return Icon.createWithAdaptiveBitmapContentUri(uri);
    }
}
