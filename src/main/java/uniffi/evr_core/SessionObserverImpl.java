/*
 * Wraps a native session observer held by a JNA Pointer and forwards the four SessionObserver
 * events to native methods. Each forwarding method, like callWithPointer, raises callCounter in a
 * compare-and-set loop, gives the native call a pointer freshly cloned by uniffiClonePointer, and
 * lowers the counter again in a finally block. destroy or close drops the counter's initial 1, and
 * whichever decrement reaches zero calls clean() on the cleanable registered with a
 * UniffiCleanAction that frees the native object. Once the counter is zero, calls only log an
 * error.
 */
package uniffi.evr_core;

import com.sun.jna.Pointer;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import kotlin.jvm.internal.DefaultConstructorMarker;
import unnamed.Logger;
import kotlin.jvm.functions.Function1;

public class SessionObserverImpl implements Disposable, AutoCloseable, SessionObserver {
    public static final SessionObserverImpl.Companion Companion = new SessionObserverImpl.Companion(null);
    /**
     * Lets destroy release the owner's share of callCounter at most once, however many times
     * destroy or close run.
     */
    private final AtomicBoolean wasDestroyed;
    /**
     * Starts at 1 for the owner and each in-flight call adds 1; zero means clean() has already
     * been called.
     */
    private final AtomicLong callCounter;
    private final Pointer pointer;
    /**
     * Registered in the constructor with a UniffiCleanAction holding the same pointer; called from
     * whichever decrement brings callCounter to zero.
     */
    private final UniffiCleaner.Cleanable cleanable;

    // Creates an instance without a native pointer; there is nothing to free.
    public SessionObserverImpl(NoPointer noPointer) {
        wasDestroyed = new AtomicBoolean(false);
        callCounter = new AtomicLong(1L);
        this.pointer = null;
        // A cleanable is registered even with a null pointer, so destroy and the call paths can
        // call clean() without a check; UniffiCleanAction.run skips the free when its pointer is
        // null.
        cleanable = UniffiLib.Companion.getCLEANER().register(this, new UniffiCleanAction(null));
    }

    /**
     * Runs action with a cloned native pointer while holding a call reference and returns its
     * result, or returns null without running it when the object is destroyed or the counter is at
     * Long.MAX_VALUE.
     */
    public final <R> R callWithPointer(Function1 action) {
        while (true) {
            long count = callCounter.get();
            // Zero means destroy already released the last reference, so leave the loop and log.
            if (count == 0L) {
                break;
            }
            // Incrementing here would wrap to Long.MIN_VALUE, so the call is refused instead.
            if (count == Long.MAX_VALUE) {
                Logger.error(getClass().getSimpleName().concat(" call counter would overflow"));
                return null;
            }
            // If another thread changed the counter after get(), the compare-and-set fails and the
            // loop retries with a fresh read. Example: owner at 1, this call makes it 2, a
            // concurrent destroy drops it to 1, and the finally below takes it to 0 and frees the
            // object.
            if (callCounter.compareAndSet(count, 1L + count)) {
                try {
                    return (R) action.invoke(uniffiClonePointer());
                } finally {
                    // The last holder to leave frees the object, so a destroy issued mid-call
                    // takes effect when the call ends, even if action throws.
                    if (callCounter.decrementAndGet() == 0L) {
                        cleanable.clean();
                    }
                }
            }
        }
        Logger.error(getClass().getSimpleName().concat(" object has already been destroyed"));
        return null;
    }

    @Override
    public synchronized void close() {
        destroy();
    }

    @Override
    public void destroy() {
        // Only the first destroy wins the compare-and-set, so a repeated destroy or close never
        // decrements again. Example: counter 1, first destroy gives 0 and cleans, second does
        // nothing; with a call in flight the counter stays above 0 and that call cleans.
        if (wasDestroyed.compareAndSet(false, true) && callCounter.decrementAndGet() == 0L) {
            cleanable.clean();
        }
    }

    public final UniffiCleaner.Cleanable getCleanable() {
        return cleanable;
    }

    public final Pointer getPointer() {
        return pointer;
    }

    @Override
    public void onAudio(List<Short> samples) {
        while (true) {
            long count = callCounter.get();
            if (count == 0L) {
                break;
            }
            if (count == Long.MAX_VALUE) {
                Logger.error(getClass().getSimpleName().concat(" call counter would overflow"));
                return;
            }
            if (callCounter.compareAndSet(count, 1L + count)) {
                try {
                    // Same counting loop as callWithPointer; samples are lowered by
                    // FfiConverterSequenceShort, and the status filled by the native call is
                    // checked afterwards.
                    Pointer clonedPointer = uniffiClonePointer();
                    UniffiNullRustCallStatusErrorHandler handler = UniffiNullRustCallStatusErrorHandler.INSTANCE;
                    UniffiRustCallStatus status = new UniffiRustCallStatus();
                    UniffiLib.Companion.getINSTANCE()
                            .uniffi_evr_core_fn_method_sessionobserver_on_audio(clonedPointer,
                            FfiConverterSequenceShort.INSTANCE.lower(samples), status);
                    Evr_coreKt.uniffiCheckCallStatus(handler, status);
                } finally {
                    if (callCounter.decrementAndGet() == 0L) {
                        cleanable.clean();
                    }
                }
                // Return after one successful call; otherwise the while loop would go round and
                // call native code again.
                return;
            }
        }
        Logger.error(getClass().getSimpleName().concat(" object has already been destroyed"));
    }

    @Override
    public void onError(String message) {
        while (true) {
            long count = callCounter.get();
            if (count == 0L) {
                break;
            }
            if (count == Long.MAX_VALUE) {
                Logger.error(getClass().getSimpleName().concat(" call counter would overflow"));
                return;
            }
            if (callCounter.compareAndSet(count, 1L + count)) {
                try {
                    Pointer clonedPointer = uniffiClonePointer();
                    UniffiNullRustCallStatusErrorHandler handler = UniffiNullRustCallStatusErrorHandler.INSTANCE;
                    UniffiRustCallStatus status = new UniffiRustCallStatus();
                    // The message is lowered by FfiConverterString before the call.
                    UniffiLib.Companion.getINSTANCE()
                            .uniffi_evr_core_fn_method_sessionobserver_on_error(clonedPointer,
                            FfiConverterString.INSTANCE.lower(message), status);
                    Evr_coreKt.uniffiCheckCallStatus(handler, status);
                } finally {
                    if (callCounter.decrementAndGet() == 0L) {
                        cleanable.clean();
                    }
                }
                return;
            }
        }
        Logger.error(getClass().getSimpleName().concat(" object has already been destroyed"));
    }

    @Override
    public void onStateChanged(SessionPhase phase) {
        while (true) {
            long count = callCounter.get();
            if (count == 0L) {
                break;
            }
            if (count == Long.MAX_VALUE) {
                Logger.error(getClass().getSimpleName().concat(" call counter would overflow"));
                return;
            }
            if (callCounter.compareAndSet(count, 1L + count)) {
                try {
                    Pointer clonedPointer = uniffiClonePointer();
                    UniffiNullRustCallStatusErrorHandler handler = UniffiNullRustCallStatusErrorHandler.INSTANCE;
                    UniffiRustCallStatus status = new UniffiRustCallStatus();
                    // The enum is lowered by FfiConverterTypeSessionPhase before the call.
                    UniffiLib.Companion.getINSTANCE()
                            .uniffi_evr_core_fn_method_sessionobserver_on_state_changed(clonedPointer,
                            FfiConverterTypeSessionPhase.INSTANCE.lower(phase),
                            status);
                    Evr_coreKt.uniffiCheckCallStatus(handler, status);
                } finally {
                    if (callCounter.decrementAndGet() == 0L) {
                        cleanable.clean();
                    }
                }
                return;
            }
        }
        Logger.error(getClass().getSimpleName().concat(" object has already been destroyed"));
    }

    @Override
    public void onVerificationCode(String code) {
        while (true) {
            long count = callCounter.get();
            if (count == 0L) {
                break;
            }
            if (count == Long.MAX_VALUE) {
                Logger.error(getClass().getSimpleName().concat(" call counter would overflow"));
                return;
            }
            if (callCounter.compareAndSet(count, 1L + count)) {
                try {
                    Pointer clonedPointer = uniffiClonePointer();
                    UniffiNullRustCallStatusErrorHandler handler = UniffiNullRustCallStatusErrorHandler.INSTANCE;
                    UniffiRustCallStatus status = new UniffiRustCallStatus();
                    // The code string is lowered by FfiConverterString before the call.
                    UniffiLib.Companion.getINSTANCE()
                            .uniffi_evr_core_fn_method_sessionobserver_on_verification_code(clonedPointer,
                            FfiConverterString.INSTANCE.lower(code), status);
                    Evr_coreKt.uniffiCheckCallStatus(handler, status);
                } finally {
                    if (callCounter.decrementAndGet() == 0L) {
                        cleanable.clean();
                    }
                }
                return;
            }
        }
        Logger.error(getClass().getSimpleName().concat(" object has already been destroyed"));
    }

    /**
     * Asks the native library for a clone of the stored pointer and checks the call status; for an
     * instance built with NoPointer, Objects.requireNonNull throws NullPointerException here.
     */
    public final Pointer uniffiClonePointer() {
        UniffiNullRustCallStatusErrorHandler handler = UniffiNullRustCallStatusErrorHandler.INSTANCE;
        UniffiRustCallStatus status = new UniffiRustCallStatus();
        UniffiLib lib = UniffiLib.Companion.getINSTANCE();
        Pointer currentPointer = Objects.requireNonNull(this.pointer);
        Pointer clonedPointer = lib.uniffi_evr_core_fn_clone_sessionobserver(currentPointer, status);
        Evr_coreKt.uniffiCheckCallStatus(handler, status);
        return clonedPointer;
    }

    /**
     * The registered UniffiCleanAction frees this pointer through
     * uniffi_evr_core_fn_free_sessionobserver once clean() runs.
     */
    public SessionObserverImpl(Pointer pointer) {
        wasDestroyed = new AtomicBoolean(false);
        callCounter = new AtomicLong(1L);
        this.pointer = pointer;
        cleanable = UniffiLib.Companion.getCLEANER().register(this, new UniffiCleanAction(pointer));
    }

    public static final class Companion {
        public Companion(DefaultConstructorMarker constructorMarker) {
            this();
        }

        private Companion() {}
    }

    // Frees the native object once the wrapper is cleaned.
    public static final class UniffiCleanAction implements Runnable {
        private final Pointer pointer;

        public UniffiCleanAction(Pointer pointer) {
            this.pointer = pointer;
        }

        @Override
        public void run() {
            Pointer pointer = this.pointer;
            // A null pointer, as from the NoPointer constructor, leaves nothing to free.
            if (pointer != null) {
                UniffiNullRustCallStatusErrorHandler handler = UniffiNullRustCallStatusErrorHandler.INSTANCE;
                UniffiRustCallStatus status = new UniffiRustCallStatus();
                UniffiLib.Companion.getINSTANCE().uniffi_evr_core_fn_free_sessionobserver(pointer, status);
                Evr_coreKt.uniffiCheckCallStatus(handler, status);
            }
        }
    }
}
