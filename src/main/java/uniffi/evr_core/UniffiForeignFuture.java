/*
 * JNA structure pairing a long handle with a UniffiForeignFutureFree callback, in that order;
 * UniffiByValue is the form JNA passes by value rather than by reference.
 */
package uniffi.evr_core;

import com.sun.jna.Structure;

import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * JNA lays the fields out in native memory in this order, so it must match the native struct.
 */
@Structure.FieldOrder({"handle", "free"})
public class UniffiForeignFuture extends Structure {
    public static final class UniffiByValue extends UniffiForeignFuture implements Structure.ByValue {
        public UniffiByValue(
                long handle,
                UniffiForeignFutureFree free,
                int i,
                DefaultConstructorMarker constructorMarker
        ) {
            // Bit 1 of i picks the default 0 for handle and bit 2 picks null for free; the
            // no-argument constructor passes 3, giving handle 0 and free null.
            this(
                    (i & 1) != 0 ? 0 : handle,
                    (i & 2) != 0 ? null : free
            );
        }

        public UniffiByValue(
                long handle,
                UniffiForeignFutureFree free
        ) {
            super(handle, free);
        }

        public UniffiByValue() {
            this(0, null, 3, null);
        }
    }

    public long handle;
    public UniffiForeignFutureFree free;

    public UniffiForeignFuture(
            long handle,
            UniffiForeignFutureFree free,
            int i,
            DefaultConstructorMarker constructorMarker
    ) {
        this(
                (i & 1) != 0 ? 0 : handle,
                (i & 2) != 0 ? null : free
        );
    }

    // Copies both fields; free then refers to the same callback object as in other.
    public final void uniffiSetValue(UniffiForeignFuture other) {
        handle = other.handle;
        free = other.free;
    }

    public UniffiForeignFuture(
            long handle,
            UniffiForeignFutureFree free
    ) {
        super();
        this.handle = handle;
        this.free = free;
    }

    public UniffiForeignFuture() {
        this(0, null, 3, null);
    }
}
