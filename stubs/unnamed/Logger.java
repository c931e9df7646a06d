/*
 * Stand-in for an R8-renamed logging helper of the original build: logs through android.util.Log
 * and returns, as the callers' comments expect.
 */
package unnamed;

import android.util.Log;

public final class Logger {
    private static final String TAG = "evr";

    private Logger() {}

    public static void error(String message) {
        Log.e(TAG, message);
    }

    public static void v(String message) {
        Log.v(TAG, message);
    }

    public static void unreachable() {
        Log.e(TAG, "unreachable code reached");
    }
}
