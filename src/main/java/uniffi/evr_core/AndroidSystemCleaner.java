/*
 * Supplies a UniffiCleaner backed by Android's shared SystemCleaner, and wraps each registration
 * in an AndroidSystemCleanable so callers see only UniffiCleaner.Cleanable.
 */
package uniffi.evr_core;

import android.system.SystemCleaner;

import java.lang.ref.Cleaner;

final class AndroidSystemCleaner implements UniffiCleaner {
    private final Cleaner cleaner;

    public AndroidSystemCleaner() {
        this.cleaner = SystemCleaner.cleaner();
    }

    public final Cleaner getCleaner() {
        return cleaner;
    }

    @Override
    public UniffiCleaner.Cleanable register(Object value, Runnable cleanUpTask) {
        // The task runs once value becomes phantom reachable, or earlier if clean() is called on
        // the returned handle.
        return new AndroidSystemCleanable(cleaner.register(value, cleanUpTask));
    }
}
