/*
 * Defines the error variants an audio call can raise, each a subclass of one abstract checked
 * exception. Variants that carry sizes keep them as longs and print them as unsigned decimals in
 * getMessage, while the others report an empty message. The shared ErrorHandler converts an error
 * buffer into one of these variants through FfiConverterTypeAudioError.
 */
package uniffi.evr_core;

import kotlin.jvm.internal.DefaultConstructorMarker;

public abstract class AudioException extends Exception {
    /**
     * One shared handler, passed to the status checks in AudioCodec's constructor and in both of
     * its methods.
     */
    public static final ErrorHandler ErrorHandler = new ErrorHandler(null);

    public AudioException(DefaultConstructorMarker marker) {
        this();
    }

    /**
     * Private, so the nested variants reach it only through the marker constructor, via
     * super(null).
     */
    private AudioException() {}

    public static final class InvalidPcmLength extends AudioException {
        private final long expected;
        private final long actual;

        private InvalidPcmLength(long expected, long actual) {
            super(null);
            this.expected = expected;
            this.actual = actual;
        }

        /**
         * The marker argument is ignored; the private constructor sets both fields.
         */
        public InvalidPcmLength(long expected, long actual, DefaultConstructorMarker marker) {
            this(expected, actual);
        }

        /**
         * The raw long is returned as is. getMessage formats it through
         * Long.toUnsignedString, not as a signed number.
         */
        public final long getActual() {
            return actual;
        }

        public final long getExpected() {
            return expected;
        }

        @Override
        public String getMessage() {
            // Example: with expected 960 and a stored actual of -1, the message reads
            // expected=960, actual=18446744073709551615.
            return "expected=" + Long.toUnsignedString(expected) + ", actual=" + Long.toUnsignedString(actual);
        }
    }

    public static final class PacketTooLarge extends AudioException {
        private final long v1;

        private PacketTooLarge(long v1) {
            super(null);
            this.v1 = v1;
        }

        public PacketTooLarge(long v1, DefaultConstructorMarker marker) {
            this(v1);
        }

        public final long getV1() {
            return v1;
        }

        @Override
        public String getMessage() {
            // Prints the single stored value as an unsigned decimal after the v1= prefix, so a
            // negative long shows as a large positive number.
            return "v1=".concat(Long.toUnsignedString(v1));
        }
    }

    public static final class InvalidDecodedLength extends AudioException {
        private final long expected;
        private final long actual;

        private InvalidDecodedLength(long expected, long actual) {
            super(null);
            this.expected = expected;
            this.actual = actual;
        }

        public InvalidDecodedLength(long expected, long actual, DefaultConstructorMarker marker) {
            this(expected, actual);
        }

        public final long getActual() {
            return actual;
        }

        public final long getExpected() {
            return expected;
        }

        @Override
        public String getMessage() {
            // Formats like InvalidPcmLength, so both size pairs read the same in logs.
            return "expected=" + Long.toUnsignedString(expected) + ", actual=" + Long.toUnsignedString(actual);
        }
    }

    public static final class CodecFailure extends AudioException {
        public CodecFailure() {
            super(null);
        }

        @Override
        public String getMessage() {
            // With an empty message, the variant's class is the only detail this error carries.
            return "";
        }
    }

    public static final class StateUnavailable extends AudioException {
        public StateUnavailable() {
            super(null);
        }

        @Override
        public String getMessage() {
            return "";
        }
    }

    public static final class ErrorHandler implements UniffiRustCallStatusErrorHandler<AudioException> {
        public ErrorHandler(DefaultConstructorMarker marker) {
            this();
        }

        private ErrorHandler() {}

        @Override
        public AudioException lift(RustBuffer.ByValue errorBuf) {
            return FfiConverterTypeAudioError.INSTANCE.lift(errorBuf);
        }
    }
}
