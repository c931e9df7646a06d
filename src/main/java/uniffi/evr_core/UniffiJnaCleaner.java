package uniffi.evr_core;

import com.sun.jna.internal.Cleaner;

/**
 * Registers cleanup tasks with JNA's cleaner, for releases without the platform SystemCleaner.
 */
final class UniffiJnaCleaner implements UniffiCleaner {
    private final Cleaner cleaner = Cleaner.getCleaner();

    @Override
    public UniffiCleaner.Cleanable register(Object value, Runnable cleanUpTask) {
        Cleaner.Cleanable cleanable = cleaner.register(value, cleanUpTask);
        return cleanable::clean;
    }
}
