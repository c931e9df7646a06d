/*
 * Checked error type for mobile session calls, with one nested subclass per error kind and a
 * handler that builds an instance from a native error buffer.
 */
package uniffi.evr_core;

public abstract class MobileSessionException extends Exception {
    /**
     * Single shared handler instance, used by MobileSession's start, sendPcm and end.
     */
    public static final ErrorHandler ErrorHandler = new ErrorHandler();

    /**
     * Private, so only the variants nested here can extend it.
     */
    private MobileSessionException() {}

    // Each variant is a nested class
    public static final class InvalidInvite extends MobileSessionException {
        public InvalidInvite() {
            super();
        }

        /**
         * Variants carry no data, so each reports an empty message.
         */
        @Override
        public String getMessage() {
            return "";
        }
    }

    public static final class AlreadyRunning extends MobileSessionException {
        public AlreadyRunning() {
            super();
        }

        @Override
        public String getMessage() {
            return "";
        }
    }

    public static final class NotRunning extends MobileSessionException {
        public NotRunning() {
            super();
        }

        @Override
        public String getMessage() {
            return "";
        }
    }

    public static final class AudioBackpressure extends MobileSessionException {
        public AudioBackpressure() {
            super();
        }

        @Override
        public String getMessage() {
            return "";
        }
    }

    public static final class RuntimeUnavailable extends MobileSessionException {
        public RuntimeUnavailable() {
            super();
        }

        @Override
        public String getMessage() {
            return "";
        }
    }

    public static final class StateUnavailable extends MobileSessionException {
        public StateUnavailable() {
            super();
        }

        @Override
        public String getMessage() {
            return "";
        }
    }

    /**
     * Given to uniffiCheckCallStatus by MobileSession; it delegates decoding of the error buffer
     * to FfiConverterTypeMobileSessionError.
     */
    public static final class ErrorHandler implements UniffiRustCallStatusErrorHandler<MobileSessionException> {
        private ErrorHandler() {}

        @Override
        public MobileSessionException lift(RustBuffer.ByValue errorBuf) {
            return FfiConverterTypeMobileSessionError.INSTANCE.lift(errorBuf);
        }
    }

}
