/*
 * JNA structure holding an int returnValue followed by a by-value UniffiRustCallStatus; its
 * UniffiByValue subclass is the by-value form that UniffiForeignFutureCompleteI32 receives.
 */
package uniffi.evr_core;

import com.sun.jna.Structure;

import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * JNA lays out returnValue and then callStatus in native memory, so this order must match the
 * native struct.
 */
@Structure.FieldOrder({"returnValue", "callStatus"})
public class UniffiForeignFutureStructI32 extends Structure {
    public static final class UniffiByValue extends UniffiForeignFutureStructI32 implements Structure.ByValue {
        public UniffiByValue(
                int returnValue,
                UniffiRustCallStatus.ByValue callStatus,
                int i,
                DefaultConstructorMarker constructorMarker
        ) {
            // Mask i picks defaults: bit 1 replaces returnValue with 0 and bit 2 replaces
            // callStatus with a new UniffiRustCallStatus.ByValue; i = 3 replaces both, while i = 2
            // keeps the given returnValue.
            this(
                    (i & 1) != 0 ? 0 : returnValue,
                    (i & 2) != 0 ? new UniffiRustCallStatus.ByValue() : callStatus
            );
        }

        public UniffiByValue(
                int returnValue,
                UniffiRustCallStatus.ByValue callStatus
        ) {
            super(returnValue, callStatus);
        }

        public UniffiByValue() {
            // The null callStatus is never used because mask 3 swaps in a fresh status, so the
            // result is 0 with a new status.
            this(0, null, 3, null);
        }
    }

    public int returnValue;
    public UniffiRustCallStatus.ByValue callStatus;

    public UniffiForeignFutureStructI32(
            int returnValue,
            UniffiRustCallStatus.ByValue callStatus,
            int i,
            DefaultConstructorMarker constructorMarker
    ) {
        this(
                (i & 1) != 0 ? 0 : returnValue,
                (i & 2) != 0 ? new UniffiRustCallStatus.ByValue() : callStatus
        );
    }

    // Copies both fields; callStatus then refers to the same object as in other, not a copy.
    public final void uniffiSetValue(UniffiForeignFutureStructI32 other) {
        returnValue = other.returnValue;
        callStatus = other.callStatus;
    }

    public UniffiForeignFutureStructI32(
            int returnValue,
            UniffiRustCallStatus.ByValue callStatus
    ) {
        super();
        this.returnValue = returnValue;
        this.callStatus = callStatus;
    }

    public UniffiForeignFutureStructI32() {
        this(0, null, 3, null);
    }
}
