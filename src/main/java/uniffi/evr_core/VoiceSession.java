/*
 * Wraps a native voice-session object reached through the UniffiLib bindings, using a reference
 * count to decide when that object is freed. callCounter starts at 1 for the owner. Every
 * forwarding method raises the count before its native call and lowers it in a finally block, and
 * destroy or close drops the owner's share once. Whichever decrement reaches zero triggers the
 * cleanup registered at construction, which hands the pointer to the native free function. Native
 * methods always receive a pointer from uniffiClonePointer rather than the stored field, and each
 * call's status is checked afterwards with an error handler.
 */
package uniffi.evr_core;

import com.sun.jna.Pointer;

import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import kotlin.jvm.internal.DefaultConstructorMarker;
import unnamed.Logger;
import kotlin.jvm.functions.Function1;

public class VoiceSession implements Disposable, AutoCloseable, VoiceSessionInterface
{

    /**
     * The synchronized keyword covers only this method. Repeated close or destroy calls are kept
     * harmless by wasDestroyed inside destroy, so close followed by destroy still releases the
     * owner's share just once.
     */
    @Override
    public synchronized void close() {
        destroy();
    }

    /**
     * Creates an instance that is not backed by a native object.
     */
    public VoiceSession(NoPointer noPointer) {
        Objects.requireNonNull(noPointer);

        this.wasDestroyed = new AtomicBoolean(false);
        // Starts at 1, the owner's share. Once the count reaches 0 it is never raised again,
        // because every increment path checks for 0 before its compareAndSet.
        this.callCounter = new AtomicLong(1L);
        // With a null pointer, each forwarding method still passes the counter guard but then
        // throws NullPointerException inside uniffiClonePointer. The finally block still gives the
        // count back.
        this.pointer = null;
        // The clean action receives null, so running it does nothing.
        this.cleanable = UniffiLib.Companion.getCLEANER().register(this, new UniffiCleanAction(null));
    }

    /**
     * Native handle, null only after the NoPointer constructor. Native methods never receive it
     * directly: only the clone function and the free action use it.
     */
    private final Pointer pointer;

    /**
     * Ties the free action to this wrapper through the shared cleaner. This class triggers it
     * explicitly with clean() whenever callCounter reaches zero.
     */
    private final UniffiCleaner.Cleanable cleanable;

    /**
     * Lets destroy drop the owner's share at most once. Without it, a second destroy would
     * subtract a share that belongs to a call still in flight.
     */
    private final AtomicBoolean wasDestroyed;
    private final AtomicLong callCounter;

    /**
     * Asks native code to create a session, then takes over the returned pointer through the
     * Pointer constructor.
     */
    public VoiceSession() {
        this(uniffiNewPointer());
    }

    /**
     * Static so it can run inside this(...) before any field exists. It checks the status with the
     * null handler and returns the native constructor's pointer, which the Pointer constructor
     * rejects if null.
     */
    private static Pointer uniffiNewPointer() {

        UniffiNullRustCallStatusErrorHandler uniffi_error_handler = UniffiNullRustCallStatusErrorHandler.INSTANCE;
        UniffiRustCallStatus _status = new UniffiRustCallStatus();
        var _result = UniffiLib.Companion.getINSTANCE().uniffi_evr_core_fn_constructor_voicesession_new(_status);
        Evr_coreKt.uniffiCheckCallStatus(uniffi_error_handler, _status);
        return _result;
    }

    /**
     * Takes ownership of the given pointer: the clean action registered here frees it once the
     * count reaches zero.
     */
    public VoiceSession(Pointer pointer) {
        Objects.requireNonNull(pointer);

        this.wasDestroyed = new AtomicBoolean(false);
        this.callCounter = new AtomicLong(1L);
        this.pointer = pointer;
        this.cleanable = UniffiLib.Companion.getCLEANER().register(this, new UniffiCleanAction(pointer));
    }

    /**
     * A static nested class that holds only the pointer, so it keeps no reference to the
     * VoiceSession it cleans up after.
     */
    public static final class UniffiCleanAction implements Runnable {
        private final Pointer pointer;

        public UniffiCleanAction(Pointer pointer) {
            this.pointer =  pointer;
        }
        @Override
        public void run() {
            // A null pointer comes from the NoPointer constructor and turns the action into a
            // no-op.
            if(pointer != null) {
                Pointer ptr = this.pointer;
                UniffiNullRustCallStatusErrorHandler uniffi_error_handler = UniffiNullRustCallStatusErrorHandler.INSTANCE;
                UniffiRustCallStatus _status = new UniffiRustCallStatus();
                UniffiLib.Companion.getINSTANCE().uniffi_evr_core_fn_free_voicesession(ptr, _status);
                Evr_coreKt.uniffiCheckCallStatus(uniffi_error_handler, _status);

            }
        }
    }
    /**
     * Runs action on a freshly cloned pointer while holding a call share. If the object is
     * destroyed (count 0) or the count sits at Long.MAX_VALUE, it logs an error and returns null
     * without running action. The result is cast to R unchecked.
     */
    public final <R> R callWithPointer(Function1 action) {
        Objects.requireNonNull(action);
        // Compare-and-set loop: if another thread changes the count between get and compareAndSet,
        // it re-reads and retries. An increment therefore never lands on a count that has already
        // dropped to 0.
        while (true) {
            long c = callCounter.get();
            if (c == 0L) {
                Logger.error(getClass().getSimpleName() + " object has already been destroyed");
                return null;
            }
            // Incrementing MAX_VALUE would wrap to Long.MIN_VALUE, and later decrements would then
            // never reach zero.
            if (c == Long.MAX_VALUE) {
                Logger.error(getClass().getSimpleName() + " call counter would overflow");
                return null;
            }
            if (callCounter.compareAndSet(c, 1L + c)) {
                break;
            }
        }
        try {
            return (R) action.invoke(this.uniffiClonePointer());
        } finally {
            // If destroy ran during the action, this decrement is the last one. For example, entry
            // raises 1 to 2, destroy brings it to 1, and this step brings it to 0 and triggers
            // cleanup.
            if (callCounter.decrementAndGet() == 0L) {
                cleanable.clean();
            }
        }
    }

    /**
     * Drops the owner's share. With no call in flight, the count goes from 1 to 0 and cleanup runs
     * at once. With two calls running, it goes from 3 to 2, and the last call to finish triggers
     * cleanup.
     */
    @Override
    public void destroy() {
        if (wasDestroyed.compareAndSet(false, true)) {
            if (callCounter.decrementAndGet() == 0L) {
                cleanable.clean();
            }
        }
    }

    public final UniffiCleaner.Cleanable getCleanable() {
        return cleanable;
    }

    /**
     * Reads the field without taking a call share, unlike callWithPointer, so it does not hold off
     * cleanup.
     */
    public final Pointer getPointer() {
        return pointer;
    }

    /**
     * Uses the same guard as callWithPointer. When the object is destroyed or the count is
     * saturated, it logs and returns without calling native code.
     */
    @Override
    public void beginBootstrap() {
        while (true) {
            long c = callCounter.get();
            if (c == 0L) {
                Logger.error(getClass().getSimpleName() + " object has already been destroyed");
                return;
            }
            if (c == Long.MAX_VALUE) {
                Logger.error(getClass().getSimpleName() + " call counter would overflow");
                return;
            }
            if (callCounter.compareAndSet(c, 1L + c)) {
                break;
            }
        }
        try {
        // The status of each session method is checked with CoreApiException's handler. The
        // constructor, clone and free calls use the null handler instead.
        CoreApiException.ErrorHandler uniffi_error_handler = CoreApiException.ErrorHandler;
        UniffiRustCallStatus _status = new UniffiRustCallStatus();
        // The clone is made inside the try, so the finally block still gives back the call share
        // if cloning throws.
        UniffiLib.Companion.getINSTANCE().uniffi_evr_core_fn_method_voicesession_begin_bootstrap(uniffiClonePointer(),  _status);
        Evr_coreKt.uniffiCheckCallStatus(uniffi_error_handler, _status);
        } finally {
        if (callCounter.decrementAndGet() == 0L) {
            cleanable.clean();
        }
    }
    }

    /**
     * Same counter protocol as beginBootstrap, forwarding to the native begin_connecting function.
     */
    @Override
    public void beginConnecting() {
        while (true) {
            long c = callCounter.get();
            if (c == 0L) {
                Logger.error(getClass().getSimpleName() + " object has already been destroyed");
                return;
            }
            if (c == Long.MAX_VALUE) {
                Logger.error(getClass().getSimpleName() + " call counter would overflow");
                return;
            }
            if (callCounter.compareAndSet(c, 1L + c)) {
                break;
            }
        }
        try {
        CoreApiException.ErrorHandler uniffi_error_handler = CoreApiException.ErrorHandler;
        UniffiRustCallStatus _status = new UniffiRustCallStatus();
        UniffiLib.Companion.getINSTANCE().uniffi_evr_core_fn_method_voicesession_begin_connecting(uniffiClonePointer(),  _status);
        Evr_coreKt.uniffiCheckCallStatus(uniffi_error_handler, _status);
        } finally {
        if (callCounter.decrementAndGet() == 0L) {
            cleanable.clean();
        }
    }
    }

    /**
     * Same counter protocol as beginBootstrap, forwarding to the native begin_reconnecting
     * function.
     */
    @Override
    public void beginReconnecting() {
        while (true) {
            long c = callCounter.get();
            if (c == 0L) {
                Logger.error(getClass().getSimpleName() + " object has already been destroyed");
                return;
            }
            if (c == Long.MAX_VALUE) {
                Logger.error(getClass().getSimpleName() + " call counter would overflow");
                return;
            }
            if (callCounter.compareAndSet(c, 1L + c)) {
                break;
            }
        }
        try {
        CoreApiException.ErrorHandler uniffi_error_handler = CoreApiException.ErrorHandler;
        UniffiRustCallStatus _status = new UniffiRustCallStatus();
        UniffiLib.Companion.getINSTANCE().uniffi_evr_core_fn_method_voicesession_begin_reconnecting(uniffiClonePointer(),  _status);
        Evr_coreKt.uniffiCheckCallStatus(uniffi_error_handler, _status);
        } finally {
        if (callCounter.decrementAndGet() == 0L) {
            cleanable.clean();
        }
    }
    }

    /**
     * Same counter protocol as beginBootstrap, forwarding to the native mark_connected function.
     */
    @Override
    public void markConnected() {
        while (true) {
            long c = callCounter.get();
            if (c == 0L) {
                Logger.error(getClass().getSimpleName() + " object has already been destroyed");
                return;
            }
            if (c == Long.MAX_VALUE) {
                Logger.error(getClass().getSimpleName() + " call counter would overflow");
                return;
            }
            if (callCounter.compareAndSet(c, 1L + c)) {
                break;
            }
        }
        try {
        CoreApiException.ErrorHandler uniffi_error_handler = CoreApiException.ErrorHandler;
        UniffiRustCallStatus _status = new UniffiRustCallStatus();
        UniffiLib.Companion.getINSTANCE().uniffi_evr_core_fn_method_voicesession_mark_connected(uniffiClonePointer(),  _status);
        Evr_coreKt.uniffiCheckCallStatus(uniffi_error_handler, _status);
        } finally {
        if (callCounter.decrementAndGet() == 0L) {
            cleanable.clean();
        }
    }
    }

    /**
     * Same counter protocol as beginBootstrap, forwarding to the native wait_for_peer function.
     */
    @Override
    public void waitForPeer() {
        while (true) {
            long c = callCounter.get();
            if (c == 0L) {
                Logger.error(getClass().getSimpleName() + " object has already been destroyed");
                return;
            }
            if (c == Long.MAX_VALUE) {
                Logger.error(getClass().getSimpleName() + " call counter would overflow");
                return;
            }
            if (callCounter.compareAndSet(c, 1L + c)) {
                break;
            }
        }
        try {
        CoreApiException.ErrorHandler uniffi_error_handler = CoreApiException.ErrorHandler;
        UniffiRustCallStatus _status = new UniffiRustCallStatus();
        UniffiLib.Companion.getINSTANCE().uniffi_evr_core_fn_method_voicesession_wait_for_peer(uniffiClonePointer(),  _status);
        Evr_coreKt.uniffiCheckCallStatus(uniffi_error_handler, _status);
        } finally {
        if (callCounter.decrementAndGet() == 0L) {
            cleanable.clean();
        }
    }
    }

    /**
     * Same counter protocol as beginBootstrap, forwarding to the native end function.
     */
    @Override
    public void end() {
        while (true) {
            long c = callCounter.get();
            if (c == 0L) {
                Logger.error(getClass().getSimpleName() + " object has already been destroyed");
                return;
            }
            if (c == Long.MAX_VALUE) {
                Logger.error(getClass().getSimpleName() + " call counter would overflow");
                return;
            }
            if (callCounter.compareAndSet(c, 1L + c)) {
                break;
            }
        }
        try {
        CoreApiException.ErrorHandler uniffi_error_handler = CoreApiException.ErrorHandler;
        UniffiRustCallStatus _status = new UniffiRustCallStatus();
        UniffiLib.Companion.getINSTANCE().uniffi_evr_core_fn_method_voicesession_end(uniffiClonePointer(),  _status);
        Evr_coreKt.uniffiCheckCallStatus(uniffi_error_handler, _status);
        } finally {
        if (callCounter.decrementAndGet() == 0L) {
            cleanable.clean();
        }
    }
    }

    /**
     * Same counter protocol as beginBootstrap, forwarding to the native fail function.
     */
    @Override
    public void fail() {
        while (true) {
            long c = callCounter.get();
            if (c == 0L) {
                Logger.error(getClass().getSimpleName() + " object has already been destroyed");
                return;
            }
            if (c == Long.MAX_VALUE) {
                Logger.error(getClass().getSimpleName() + " call counter would overflow");
                return;
            }
            if (callCounter.compareAndSet(c, 1L + c)) {
                break;
            }
        }
        try {
        CoreApiException.ErrorHandler uniffi_error_handler = CoreApiException.ErrorHandler;
        UniffiRustCallStatus _status = new UniffiRustCallStatus();
        UniffiLib.Companion.getINSTANCE().uniffi_evr_core_fn_method_voicesession_fail(uniffiClonePointer(),  _status);
        Evr_coreKt.uniffiCheckCallStatus(uniffi_error_handler, _status);
        } finally {
        if (callCounter.decrementAndGet() == 0L) {
            cleanable.clean();
        }
    }
    }

    /**
     * Returns null instead of a phase when the object is destroyed or the count is saturated.
     */
    @Override
    public SessionPhase phase() {
        FfiConverterTypeSessionPhase _converter = FfiConverterTypeSessionPhase.INSTANCE;
        while (true) {
            long c = callCounter.get();
            if (c == 0L) {
                Logger.error(getClass().getSimpleName() + " object has already been destroyed");
                return null;
            }
            if (c == Long.MAX_VALUE) {
                Logger.error(getClass().getSimpleName() + " call counter would overflow");
                return null;
            }
            if (callCounter.compareAndSet(c, 1L + c)) {
                break;
            }
        }
        RustBuffer.ByValue _result;
        try {
        CoreApiException.ErrorHandler uniffi_error_handler = CoreApiException.ErrorHandler;
        UniffiRustCallStatus _status = new UniffiRustCallStatus();
        _result = UniffiLib.Companion.getINSTANCE().uniffi_evr_core_fn_method_voicesession_phase(uniffiClonePointer(),  _status);
        Evr_coreKt.uniffiCheckCallStatus(uniffi_error_handler, _status);
        } finally {
        if (callCounter.decrementAndGet() == 0L) {
            cleanable.clean();
        }
    }
        // Lifting runs after the finally block has given back the call share, and it works only on
        // the returned buffer.
        return _converter.lift(_result);
    }
    /**
     * Asks native code for a clone of the stored pointer, and every forwarding method passes that
     * clone. It throws NullPointerException on an instance built with the NoPointer constructor.
     */
    public final Pointer uniffiClonePointer() {
        UniffiNullRustCallStatusErrorHandler uniffi_error_handler = UniffiNullRustCallStatusErrorHandler.INSTANCE;
        UniffiRustCallStatus _status = new UniffiRustCallStatus();
        Objects.requireNonNull(pointer);
        var _result = UniffiLib.Companion.getINSTANCE().uniffi_evr_core_fn_clone_voicesession(pointer, _status);
        Evr_coreKt.uniffiCheckCallStatus(uniffi_error_handler, _status);
        return _result;
    }


    /**
     * Empty holder. The marker constructor only delegates to the private one.
     */
    public static final Companion Companion = new Companion(null);
    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {

        }
    }

}
