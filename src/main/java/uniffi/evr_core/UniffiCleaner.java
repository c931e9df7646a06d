package uniffi.evr_core;

/*
 * The cleaner interface for Object finalization code to run.
 *
 * The cleaner registers objects and returns cleanables.
 */
public interface UniffiCleaner {
    Companion COMPANION = Companion.INSTANCE;

    /**
     * Returns a Cleanable; SessionObserverImpl calls its clean once the call counter reaches zero.
     */
    Cleanable register(Object value, Runnable action);

    final class Companion {
        static final Companion INSTANCE = new Companion();

        private Companion() {
        }
    }

    interface Cleanable {
        void clean();
    }
}
