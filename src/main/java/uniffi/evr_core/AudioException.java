package uniffi.evr_core;

import unnamed.ConstructorMarker;
import unnamed.SizedEntry;

/**
 * Errors lifted from a Rust error buffer by ErrorHandler. Each nested subclass is one variant.
 */
public abstract class AudioException extends Exception {
    public static final ErrorHandler ErrorHandler = new ErrorHandler(null);
    public static final int $stable;

    static {
        $stable = 8;
    }

    /**
     * The marker argument is ignored. It only gives subclasses a non-private way to reach the
     * private constructor.
     */
    public AudioException(ConstructorMarker marker) {
        this();
    }

    private AudioException() {}

    public static final class InvalidPcmLength extends AudioException {
        public static final int $stable = 8;
        private final long expected;
        private final long actual;

        private InvalidPcmLength(long expected, long actual) {
            super(null);
            this.expected = expected;
            this.actual = actual;
        }

        public InvalidPcmLength(long expected, long actual, ConstructorMarker marker) {
            this(expected, actual);
        }

        /**
         * The raw long is returned as is. getMessage formats it through
         * SizedEntry.toUnsignedString, not as a signed number.
         */
        public final long getActual_s_VKNKU() {
            return actual;
        }

        public final long getExpected_s_VKNKU() {
            return expected;
        }

        @Override
        public String getMessage() {
            return "expected=" + SizedEntry.toUnsignedString(expected) + ", actual=" + SizedEntry.toUnsignedString(actual);
        }
    }

    public static final class PacketTooLarge extends AudioException {
        public static final int $stable = 8;
        private final long v1;

        private PacketTooLarge(long v1) {
            super(null);
            this.v1 = v1;
        }

        public PacketTooLarge(long v1, ConstructorMarker marker) {
            this(v1);
        }

        /**
         * v1 is exposed only by position, with no descriptive name.
         */
        public final long getV1_s_VKNKU() {
            return v1;
        }

        @Override
        public String getMessage() {
            return "v1=".concat(SizedEntry.toUnsignedString(v1));
        }
    }

    public static final class InvalidDecodedLength extends AudioException {
        public static final int $stable = 8;
        private final long expected;
        private final long actual;

        private InvalidDecodedLength(long expected, long actual) {
            super(null);
            this.expected = expected;
            this.actual = actual;
        }

        public InvalidDecodedLength(long expected, long actual, ConstructorMarker marker) {
            this(expected, actual);
        }

        public final long getActual_s_VKNKU() {
            return actual;
        }

        public final long getExpected_s_VKNKU() {
            return expected;
        }

        @Override
        public String getMessage() {
            return "expected=" + SizedEntry.toUnsignedString(expected) + ", actual=" + SizedEntry.toUnsignedString(actual);
        }
    }

    public static final class CodecFailure extends AudioException {
        public static final int $stable = 8;

        public CodecFailure() {
            super(null);
        }

        @Override
        public String getMessage() {
            // This variant carries no fields, so the message is empty. Callers must tell variants
            // apart by type.
            return "";
        }
    }

    public static final class StateUnavailable extends AudioException {
        public static final int $stable = 8;

        public StateUnavailable() {
            super(null);
        }

        @Override
        public String getMessage() {
            return "";
        }
    }

    public static final class ErrorHandler implements UniffiRustCallStatusErrorHandler<AudioException> {
        public ErrorHandler(ConstructorMarker marker) {
            this();
        }

        private ErrorHandler() {}

        /**
         * Converts the error buffer into the matching AudioException subclass.
         */
        @Override
        public AudioException lift(RustBuffer.ByValue errorBuf) {
            return FfiConverterTypeAudioError.INSTANCE.lift(errorBuf);
        }
    }
}
