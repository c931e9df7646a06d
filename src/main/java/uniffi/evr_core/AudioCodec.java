/*
 * Wraps a Rust codec object reached through a JNA Pointer and exposes packet decoding and PCM
 * encoding on it. A call counter that starts at 1 acts as a reference count. Each method raises it
 * with a compare-and-set loop before using a cloned pointer and lowers it afterwards, while
 * destroy removes the initial 1 at most once. Whichever decrement reaches zero runs the cleanable,
 * which frees the Rust object through UniffiCleanAction. The same action is registered with the
 * shared cleaner, so an unreachable wrapper is also freed.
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

public class AudioCodec implements Disposable, AutoCloseable, AudioCodecInterface {
    public static final AudioCodec.Companion Companion = new AudioCodec.Companion(null);
    /**
     * Flipped once by destroy, so the owner's initial count is released at most one time, even
     * with repeated or concurrent calls.
     */
    private final AtomicBoolean wasDestroyed;
    /**
     * Number of calls in flight plus one for the owner; zero means the Rust object has been handed
     * to the cleanup and no new call may start.
     */
    private final AtomicLong callCounter;
    private final Pointer pointer;
    private final UniffiCleaner.Cleanable cleanable;

    public AudioCodec(Pointer pointer) {
        wasDestroyed = new AtomicBoolean(false);
        callCounter = new AtomicLong(1L);
        this.pointer = pointer;
        // Registering the wrapper lets the free action run when the wrapper becomes unreachable,
        // if the counter has not already triggered it.
        cleanable = UniffiLib.Companion.getCLEANER().register(this, new UniffiCleanAction(pointer));
    }

    /**
     * Instantiates a fake object. Any attempt to actually use an object constructed
     * this way will fail as there is no connected Rust object.
     */
    public AudioCodec(NoPointer noPointer) {
        wasDestroyed = new AtomicBoolean(false);
        callCounter = new AtomicLong(1L);
        this.pointer = null;
        // The clean action gets a null pointer, so its run does nothing, and uniffiClonePointer
        // fails its requireNonNull on such an object.
        cleanable = UniffiLib.Companion.getCLEANER().register(this, new UniffiCleanAction(null));
    }

    public AudioCodec() throws AudioException {
        this(constructNewPointer());
    }

    // Creates the Rust object behind a new codec.
    private static Pointer constructNewPointer() throws AudioException {
        AudioException.ErrorHandler handler = AudioException.ErrorHandler;
        UniffiRustCallStatus status = new UniffiRustCallStatus();
        // The status struct is filled by the native call, and the check after it uses the
        // AudioException handler, whose lift turns an error buffer into an AudioException.
        Pointer pointer = UniffiLib.Companion.getINSTANCE().uniffi_evr_core_fn_constructor_audiocodec_new(status);
        Evr_coreKt.uniffiCheckCallStatus(handler, status);
        return pointer;
    }

    @Override
    public void destroy() {
        // Only allow a single call to this method.
        // This decrement always matches the initial count of 1 given at creation time.
        if (wasDestroyed.compareAndSet(false, true) && callCounter.decrementAndGet() == 0L) {
            cleanable.clean();
        }
    }

    /**
     * Lets the codec be used in try-with-resources; a second close does nothing because destroy
     * acts only once.
     */
    @Override
    public synchronized void close() {
        destroy();
    }

    /**
     * Runs block with a fresh pointer clone while holding a use on the counter, and returns its
     * result cast to R; it returns null after logging if the object is destroyed or the counter is
     * at Long.MAX_VALUE.
     */
    public final <R> R callWithPointer(Function1 block) {
        // Check and increment the call counter, to keep the object alive.
        // This needs a compare-and-set retry loop in case of concurrent updates.
        while (true) {
            long count = callCounter.get();
            // Zero is final: the count is only raised by compare-and-set from a non-zero value, so
            // a late caller cannot revive a freed object.
            if (count == 0L) {
                break;
            }
            // Refusing at Long.MAX_VALUE keeps the increment below from wrapping to a negative
            // count.
            if (count == Long.MAX_VALUE) {
                Logger.error(getClass().getSimpleName().concat(" call counter would overflow"));
                return null;
            }
            // A failed compare-and-set means another thread changed the count, so the loop rereads
            // it and tries again.
            if (callCounter.compareAndSet(count, 1L + count)) {
                // Now we can safely do the method call without the pointer being freed concurrently.
                try {
                    return (R) block.invoke(uniffiClonePointer());
                } finally {
                    // This decrement always matches the increment we performed above.
                    if (callCounter.decrementAndGet() == 0L) {
                        cleanable.clean();
                    }
                }
            }
        }
        Logger.error(getClass().getSimpleName().concat(" object has already been destroyed"));
        return null;
    }

    // Frees the Rust object, if there is one.
    public static final class UniffiCleanAction implements Runnable {
        /**
         * Only the pointer is kept, never the codec, so the cleaner's reference to this action
         * does not keep the codec reachable and block its cleanup.
         */
        private final Pointer pointer;

        public UniffiCleanAction(Pointer pointer) {
            this.pointer = pointer;
        }

        @Override
        public void run() {
            Pointer pointer = this.pointer;
            if (pointer != null) {
                // Uses the null-status handler rather than the AudioException one, since
                // Runnable.run cannot declare a checked AudioException.
                UniffiNullRustCallStatusErrorHandler handler = UniffiNullRustCallStatusErrorHandler.INSTANCE;
                UniffiRustCallStatus status = new UniffiRustCallStatus();
                UniffiLib.Companion.getINSTANCE().uniffi_evr_core_fn_free_audiocodec(pointer, status);
                Evr_coreKt.uniffiCheckCallStatus(handler, status);
            }
        }
    }

    /**
     * Asks the Rust side for a clone of the stored pointer, which every method here passes to its
     * native call; on a fake codec, requireNonNull throws NullPointerException first.
     */
    public final Pointer uniffiClonePointer() {
        UniffiNullRustCallStatusErrorHandler handler = UniffiNullRustCallStatusErrorHandler.INSTANCE;
        UniffiRustCallStatus status = new UniffiRustCallStatus();
        UniffiLib lib = UniffiLib.Companion.getINSTANCE();
        Pointer pointer = this.pointer;
        Objects.requireNonNull(pointer);
        Pointer clonedPointer = lib.uniffi_evr_core_fn_clone_audiocodec(pointer, status);
        Evr_coreKt.uniffiCheckCallStatus(handler, status);
        return clonedPointer;
    }

    /**
     * Uses the same counter protocol as callWithPointer, written inline: the bytes are lowered to
     * a buffer and decoded natively, and the returned buffer is lifted to a list of shorts.
     */
    @Override
    public List<Short> decodePacket(byte[] encodedPacket) throws AudioException {
        FfiConverterSequenceShort converter = FfiConverterSequenceShort.INSTANCE;
        while (true) {
            long count = callCounter.get();
            if (count == 0L) {
                break;
            }
            if (count == Long.MAX_VALUE) {
                Logger.error(getClass().getSimpleName().concat(" call counter would overflow"));
                return null;
            }
            if (callCounter.compareAndSet(count, 1L + count)) {
                RustBuffer.ByValue value;
                try {
                    Pointer pointer = uniffiClonePointer();
                    AudioException.ErrorHandler handler = AudioException.ErrorHandler;
                    UniffiRustCallStatus status = new UniffiRustCallStatus();
                    value = UniffiLib.Companion.getINSTANCE()
                            .uniffi_evr_core_fn_method_audiocodec_decode_packet(pointer,
                            FfiConverterByteArray.INSTANCE.lower(encodedPacket), status);
                    // An error status throws here inside the try, so the finally still releases
                    // the use before the exception leaves.
                    Evr_coreKt.uniffiCheckCallStatus(handler, status);
                } finally {
                    if (callCounter.decrementAndGet() == 0L) {
                        cleanable.clean();
                    }
                }
                // Lifting happens after the use is released, because it reads only the returned
                // buffer and not the Rust object.
                return converter.lift(value);
            }
        }
        Logger.error(getClass().getSimpleName().concat(" object has already been destroyed"));
        return null;
    }

    /**
     * Mirrors decodePacket: the PCM list is lowered and encoded natively, and the result is lifted
     * to a byte array. A destroyed codec or saturated counter yields null after logging, not an
     * exception.
     */
    @Override
    public byte[] encodePcm(List<Short> pcm) throws AudioException {
        FfiConverterByteArray converter = FfiConverterByteArray.INSTANCE;
        while (true) {
            long count = callCounter.get();
            if (count == 0L) {
                break;
            }
            if (count == Long.MAX_VALUE) {
                Logger.error(getClass().getSimpleName().concat(" call counter would overflow"));
                return null;
            }
            if (callCounter.compareAndSet(count, 1L + count)) {
                RustBuffer.ByValue value;
                try {
                    Pointer pointer = uniffiClonePointer();
                    AudioException.ErrorHandler handler = AudioException.ErrorHandler;
                    UniffiRustCallStatus status = new UniffiRustCallStatus();
                    value = UniffiLib.Companion.getINSTANCE()
                            .uniffi_evr_core_fn_method_audiocodec_encode_pcm(pointer,
                            FfiConverterSequenceShort.INSTANCE.lower(pcm), status);
                    Evr_coreKt.uniffiCheckCallStatus(handler, status);
                } finally {
                    if (callCounter.decrementAndGet() == 0L) {
                        cleanable.clean();
                    }
                }
                return converter.lift(value);
            }
        }
        Logger.error(getClass().getSimpleName().concat(" object has already been destroyed"));
        return null;
    }

    public final UniffiCleaner.Cleanable getCleanable() {
        return cleanable;
    }

    public final Pointer getPointer() {
        return pointer;
    }

    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {}
    }
}
