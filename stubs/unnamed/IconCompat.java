/*
 * Stand-in for androidx.core's IconCompat as CallService uses it: the served class has no
 * createWithResource(int) and hides mObj1, mTintMode and DEFAULT_TINT_MODE. Holds an icon's type
 * and data as that class does; createWithResource(resId) is a resource icon with an empty package.
 */
package unnamed;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.net.Uri;

public final class IconCompat {
    public static final PorterDuff.Mode DEFAULT_TINT_MODE = PorterDuff.Mode.SRC_IN;
    private static final int TYPE_RESOURCE = 2;

    public int mType = -1;
    public Object mObj1;
    public String mString1;
    public int mInt1;
    public int mInt2;
    public ColorStateList mTintList;
    public PorterDuff.Mode mTintMode = DEFAULT_TINT_MODE;

    public static IconCompat createWithResource(int resId) {
        IconCompat icon = new IconCompat();
        icon.mType = TYPE_RESOURCE;
        icon.mObj1 = "";
        icon.mString1 = "";
        icon.mInt1 = resId;
        return icon;
    }

    public int getResId() {
        if (mType != TYPE_RESOURCE) {
            throw new IllegalStateException("called getResId() on " + this);
        }
        return mInt1;
    }

    public Uri getUri() {
        return Uri.parse((String) mObj1);
    }
}
