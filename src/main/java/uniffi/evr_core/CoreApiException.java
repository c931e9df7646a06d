/*
 * Defines four checked error variants for core API calls. None carries data, and each reports an
 * empty message, so callers tell them apart only by class. The shared ErrorHandler turns an error
 * buffer from a call status into one of them through FfiConverterTypeCoreApiError.
 */
package uniffi.evr_core;

import kotlin.jvm.internal.DefaultConstructorMarker;

public abstract class CoreApiException extends Exception {
    public static final ErrorHandler ErrorHandler = new ErrorHandler(null);

    public CoreApiException(DefaultConstructorMarker marker) {
        this();
    }

    /**
     * Private, so the nested variants reach it only through the marker constructor, via
     * super(null).
     */
    private CoreApiException() {}

    public static final class InvalidInvite extends CoreApiException {
        public InvalidInvite() {
            super(null);
        }

        @Override
        public String getMessage() {
            return "";
        }
    }

    public static final class ClockUnavailable extends CoreApiException {
        public ClockUnavailable() {
            super(null);
        }

        @Override
        public String getMessage() {
            return "";
        }
    }

    public static final class StateUnavailable extends CoreApiException {
        public StateUnavailable() {
            super(null);
        }

        @Override
        public String getMessage() {
            return "";
        }
    }

    public static final class InvalidRelay extends CoreApiException {
        public InvalidRelay() {
            super(null);
        }

        @Override
        public String getMessage() {
            return "";
        }
    }

    public static final class ErrorHandler implements UniffiRustCallStatusErrorHandler<CoreApiException> {
        public ErrorHandler(DefaultConstructorMarker marker) {
            this();
        }

        private ErrorHandler() {}

        @Override
        public CoreApiException lift(RustBuffer.ByValue errorBuf) {
            // The variant returned is decided solely by the buffer contents as
            // FfiConverterTypeCoreApiError reads them.
            return FfiConverterTypeCoreApiError.INSTANCE.lift(errorBuf);
        }
    }
}
