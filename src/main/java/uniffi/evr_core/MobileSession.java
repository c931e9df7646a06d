/*
 * Wraps a native mobile session handle and forwards start, sendPcm, end and isActive to the native
 * library, turning arguments into FFI values and checking each call's status. A shared call
 * counter guards the handle. It starts at 1, each call raises it before touching native code and
 * lowers it afterwards, and destroy or close removes the initial 1 once. Whichever decrement
 * brings the counter to zero calls clean on the cleanable registered with UniffiCleanAction, which
 * frees the native handle when it is non-null. Each native call receives a fresh clone of the
 * handle from uniffiClonePointer, not the stored one.
 */
package uniffi.evr_core;

import com.sun.jna.Pointer;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import unnamed.Logger;
import kotlin.jvm.functions.Function1;

public class MobileSession implements Disposable, AutoCloseable, MobileSessionInterface
{
    public static final Companion Companion = new Companion();

    /**
     * Flipped once by destroy, so repeated destroy or close calls subtract the initial count only
     * once.
     */
    private final AtomicBoolean wasDestroyed = new AtomicBoolean(false);
    /**
     * Starts at 1 for the object's own reference, each in-flight call adds 1, and zero means the
     * handle is released. Example: the count is 1 when idle and 2 during a call. If destroy runs
     * during that call the count drops to 1, and the call's own decrement then reaches 0 and
     * cleans.
     */
    private final AtomicLong callCounter= new AtomicLong(1);

    /**
     * Native handle owned by this object; null when the object was built with NoPointer.
     */
    private final Pointer pointer;
    private final UniffiCleaner.Cleanable cleanable;


    /**
     * Builds an instance with no native handle; its clean action holds null and frees nothing, and
     * any native call fails at the requireNonNull in uniffiClonePointer.
     */
    public MobileSession(NoPointer noPointer) {
        this.pointer = null;
        this.cleanable = UniffiLib.Companion.getCLEANER().register(this, new UniffiCleanAction(null));
    }

    /**
     * Takes an existing native handle and registers a clean action that will free it.
     */
    public MobileSession(Pointer pointer) {
        this.pointer = pointer;
        this.cleanable = UniffiLib.Companion.getCLEANER().register(this, new UniffiCleanAction(pointer));
    }


    /**
     * Runs action with a cloned handle under the same counter guard as the interface methods,
     * returning null without running it if the object was destroyed or the counter is at its
     * limit.
     */
    public final <R> R callWithPointer(Function1<Pointer, R> action) {
        while (true) {
            long current = this.callCounter.get();
            // Zero means the last reference was released and the handle may already be freed, so
            // no native code may run.
            if (current == 0L) {
                Logger.error(this.getClass().getSimpleName().concat(" object has already been destroyed"));
                return (R) null;
            }
            // Incrementing Long.MAX_VALUE would wrap to a negative count, so the call is refused
            // instead.
            if (current == Long.MAX_VALUE) {
                Logger.error(this.getClass().getSimpleName().concat(" call counter would overflow"));
                return (R) null;
            }
            // The compare-and-set retries when another thread changed the counter between the read
            // and the update, so no increment is lost.
            if (this.callCounter.compareAndSet(current, (current + 1L))) {
                break;
            }
        }

        try {
            return action.invoke(this.uniffiClonePointer());
        } finally {
            // Runs even when the action throws, so the count always comes back down; if destroy
            // happened meanwhile, this is the last release and cleans the handle.
            if (this.callCounter.decrementAndGet() == 0L) {
                this.cleanable.clean();
            }
        }
        
    }


    public final Pointer getPointer() {
        return pointer;
    }

    public final UniffiCleaner.Cleanable getCleanable() {
        return cleanable;
    }


    /**
     * Delegates to newSessionPointer, so no instance exists if native construction reports an
     * error.
     */
    public MobileSession() {
        this(newSessionPointer());
    }

    // Creates the native session and checks the call status before the pointer is wrapped.
    private static Pointer newSessionPointer() {
        UniffiNullRustCallStatusErrorHandler handler = UniffiNullRustCallStatusErrorHandler.INSTANCE;
        UniffiRustCallStatus status = new UniffiRustCallStatus();
        Pointer newPointer = UniffiLib.Companion.getINSTANCE().uniffi_evr_core_fn_constructor_mobilesession_new(status);
        Evr_coreKt.uniffiCheckCallStatus(handler, status);
        return newPointer;
    }



    /**
     * Lets try-with-resources release the handle, with the same effect as destroy.
     */
    @Override
    public synchronized void close() { 
        this.destroy();
    }

    /**
     * Only the first call, gated by the flag, drops the initial reference. The handle is freed
     * here only if no call is in flight; otherwise the last call to finish frees it.
     */
    @Override
    public void destroy() { 
        if (this.wasDestroyed.compareAndSet(false, true)) {
            // This decrement always matches the initial count of 1 given at creation time.
            if (this.callCounter.decrementAndGet() == 0L) {
                this.cleanable.clean();
            }
        }
    }

    /**
     * Lowers endpoint, role, ids and observer into FFI values and starts the native session; an
     * error status is lifted by MobileSessionException's handler and thrown. If the object was
     * destroyed, it logs and returns without a native call.
     */
    @Override
    public void start(String endpoint, EndpointRole role, String localId, String remoteId, SessionObserver observer) throws MobileSessionException
    {
            while (true) {
                long current = this.callCounter.get();
                if (current == 0L) {
                    Logger.error(this.getClass().getSimpleName().concat(" object has already been destroyed"));
                    return;
                }
                if (current == Long.MAX_VALUE) {
                    Logger.error(this.getClass().getSimpleName().concat(" call counter would overflow"));
                    return;
                }
                if (this.callCounter.compareAndSet(current, (current + 1L))) {
                    break;
                }
            }

            try {
                Pointer clonedPointer = this.uniffiClonePointer();
                MobileSessionException.ErrorHandler handler = MobileSessionException.ErrorHandler;
                UniffiRustCallStatus status = new UniffiRustCallStatus();
                UniffiLib lib = UniffiLib.Companion.getINSTANCE();
                // The cloned handle comes first, then the arguments in declared order, with the
                // status struct last for the native side to fill.
                lib.uniffi_evr_core_fn_method_mobilesession_start(
                    clonedPointer,
                    FfiConverterString.INSTANCE.lower(endpoint),FfiConverterTypeEndpointRole.INSTANCE.lower(role),FfiConverterString.INSTANCE.lower(localId),FfiConverterString.INSTANCE.lower(remoteId),FfiConverterTypeSessionObserver.INSTANCE.lower(observer),status);
                Evr_coreKt.uniffiCheckCallStatus(handler, status);
            } finally {
                if (this.callCounter.decrementAndGet() == 0L) {
                    this.cleanable.clean();
                }
            }
            
    }

    /**
     * Lowers the sample list with the short-sequence converter and passes it to the native send;
     * an error status surfaces as MobileSessionException.
     */
    @Override
    public void sendPcm(List<Short> samples) throws MobileSessionException
    {
            while (true) {
                long current = this.callCounter.get();
                if (current == 0L) {
                    Logger.error(this.getClass().getSimpleName().concat(" object has already been destroyed"));
                    return;
                }
                if (current == Long.MAX_VALUE) {
                    Logger.error(this.getClass().getSimpleName().concat(" call counter would overflow"));
                    return;
                }
                if (this.callCounter.compareAndSet(current, (current + 1L))) {
                    break;
                }
            }

            try {
                Pointer clonedPointer = this.uniffiClonePointer();
                MobileSessionException.ErrorHandler handler = MobileSessionException.ErrorHandler;
                UniffiRustCallStatus status = new UniffiRustCallStatus();
                UniffiLib.Companion.getINSTANCE().uniffi_evr_core_fn_method_mobilesession_send_pcm(
                    clonedPointer,
                    FfiConverterSequenceShort.INSTANCE.lower(samples),status);
                Evr_coreKt.uniffiCheckCallStatus(handler, status);
            } finally {
                if (this.callCounter.decrementAndGet() == 0L) {
                    this.cleanable.clean();
                }
            }
            
    }

    /**
     * Ends the native session under the same counter guard; unlike destroy, it leaves this
     * object's counter and stored handle in place.
     */
    @Override
    public void end() 
    {
            while (true) {
                long current = this.callCounter.get();
                if (current == 0L) {
                    Logger.error(this.getClass().getSimpleName().concat(" object has already been destroyed"));
                    return;
                }
                if (current == Long.MAX_VALUE) {
                    Logger.error(this.getClass().getSimpleName().concat(" call counter would overflow"));
                    return;
                }
                if (this.callCounter.compareAndSet(current, (current + 1L))) {
                    break;
                }
            }

            try {
                Pointer clonedPointer = this.uniffiClonePointer();
                MobileSessionException.ErrorHandler handler = MobileSessionException.ErrorHandler;
                UniffiRustCallStatus status = new UniffiRustCallStatus();
                UniffiLib.Companion.getINSTANCE().uniffi_evr_core_fn_method_mobilesession_end(
                    clonedPointer,status);
                Evr_coreKt.uniffiCheckCallStatus(handler, status);
            } finally {
                if (this.callCounter.decrementAndGet() == 0L) {
                    this.cleanable.clean();
                }
            }
            
    }

    /**
     * Returns false without a native call when the object was destroyed or the counter is at its
     * limit.
     */
    @Override
    public boolean isActive() {
        
            while (true) {
                long current = this.callCounter.get();
                if (current == 0L) {
                    Logger.error(this.getClass().getSimpleName().concat(" object has already been destroyed"));
                    return false;
                }
                if (current == Long.MAX_VALUE) {
                    Logger.error(this.getClass().getSimpleName().concat(" call counter would overflow"));
                    return false;
                }
                if (this.callCounter.compareAndSet(current, (current + 1L))) {
                    break;
                }
            }

            // Declared outside the try so the native byte can be converted after the counter is
            // released.
            byte active;
            try {
                Pointer clonedPointer = this.uniffiClonePointer();
                UniffiNullRustCallStatusErrorHandler handler = UniffiNullRustCallStatusErrorHandler.INSTANCE;
                UniffiRustCallStatus status = new UniffiRustCallStatus();
                active = UniffiLib.Companion.getINSTANCE().uniffi_evr_core_fn_method_mobilesession_is_active(
                    clonedPointer,status);
                Evr_coreKt.uniffiCheckCallStatus(handler, status);
            } finally {
                if (this.callCounter.decrementAndGet() == 0L) {
                    this.cleanable.clean();
                }
            }
            // The native side returns the flag as a byte, which FfiConverterBoolean turns into a
            // Java boolean.
            return FfiConverterBoolean.INSTANCE.lift(active);
            
    }






    /**
     * Asks the native library for a new handle to the same session on every call. It throws
     * NullPointerException when the object was built with NoPointer and raises any error status
     * from the clone call.
     */
    public final Pointer uniffiClonePointer() {
        UniffiNullRustCallStatusErrorHandler handler = UniffiNullRustCallStatusErrorHandler.INSTANCE;
        UniffiRustCallStatus status = new UniffiRustCallStatus();
        UniffiLib lib = UniffiLib.Companion.getINSTANCE();
        Pointer clonedPointer = lib.uniffi_evr_core_fn_clone_mobilesession(
            Objects.requireNonNull(this.pointer),status
        );
        Evr_coreKt.uniffiCheckCallStatus(handler, status);
        return clonedPointer;
    }

    
    public static final class Companion {
        private Companion() {}
        
    }

    
    /**
     * Clean action registered at construction; it holds only the pointer, not the session object.
     */
    public static final class UniffiCleanAction implements Runnable {
        private final Pointer pointer;        
        
        public UniffiCleanAction(Pointer pointer) {
            this.pointer = pointer;
        }

        @Override
        public void run() {
            // A null pointer comes from the NoPointer constructor, so there is nothing to free.
            if (this.pointer != null) {
                UniffiNullRustCallStatusErrorHandler handler = UniffiNullRustCallStatusErrorHandler.INSTANCE;
                UniffiRustCallStatus status = new UniffiRustCallStatus();
                UniffiLib.Companion.getINSTANCE().uniffi_evr_core_fn_free_mobilesession(this.pointer, status);
                Evr_coreKt.uniffiCheckCallStatus(handler, status);
            }
        }
    }
}
