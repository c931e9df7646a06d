/*
 * JNA structure holding a short returnValue followed by a by-value UniffiRustCallStatus; its
 * UniffiByValue subclass is the by-value form that UniffiForeignFutureCompleteI16 receives.
 */
package uniffi.evr_core;

import com.sun.jna.Structure;

import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * JNA lays out returnValue and then callStatus in native memory, so this order must match the
 * native struct.
 */
@Structure.FieldOrder({"returnValue", "callStatus"})
public class UniffiForeignFutureStructI16 extends Structure {
    public static final class UniffiByValue extends UniffiForeignFutureStructI16 implements Structure.ByValue {
        public UniffiByValue(
                short returnValue,
                UniffiRustCallStatus.ByValue callStatus,
                int i,
                DefaultConstructorMarker constructorMarker
        ) {
            // Mask i picks defaults: bit 1 replaces returnValue with 0 and bit 2 replaces
            // callStatus with a new UniffiRustCallStatus.ByValue; the conditional stays a short
            // because the constant 0 fits in a short.
            this(
                    (i & 1) != 0 ? 0 : returnValue,
                    (i & 2) != 0 ? new UniffiRustCallStatus.ByValue() : callStatus
            );
        }

        public UniffiByValue(
                short returnValue,
                UniffiRustCallStatus.ByValue callStatus
        ) {
            super(returnValue, callStatus);
        }

        public UniffiByValue() {
            // The cast is needed because an int literal does not convert to short in a method
            // call; mask 3 then yields 0 and a new status.
            this((short) 0, null, 3, null);
        }
    }

    public short returnValue;
    public UniffiRustCallStatus.ByValue callStatus;

    public UniffiForeignFutureStructI16(
            short returnValue,
            UniffiRustCallStatus.ByValue callStatus,
            int i,
            DefaultConstructorMarker constructorMarker
    ) {
        this(
                (i & 1) != 0 ? 0 : returnValue,
                (i & 2) != 0 ? new UniffiRustCallStatus.ByValue() : callStatus
        );
    }

    public final void uniffiSetValue(UniffiForeignFutureStructI16 other) {
        returnValue = other.returnValue;
        callStatus = other.callStatus;
    }

    public UniffiForeignFutureStructI16(
            short returnValue,
            UniffiRustCallStatus.ByValue callStatus
    ) {
        super();
        this.returnValue = returnValue;
        this.callStatus = callStatus;
    }

    public UniffiForeignFutureStructI16() {
        // Same cast as in UniffiByValue; mask 3 gives returnValue 0 and a fresh status in place of
        // the null.
        this((short) 0, null, 3, null);
    }
}
