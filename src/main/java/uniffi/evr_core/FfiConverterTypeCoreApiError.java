/*
 * Encodes and decodes CoreApiException values in a byte buffer. Every variant is field-less, so
 * each one is carried as a single 4-byte tag. read maps tags 1 to 4 onto InvalidRelay,
 * InvalidInvite, ClockUnavailable and StateUnavailable, and write emits the same tags for the same
 * variants, so the two have to be changed together.
 */
package uniffi.evr_core;

import java.nio.ByteBuffer;

import unnamed.Logger;

public final class FfiConverterTypeCoreApiError implements FfiConverterRustBuffer<CoreApiException> {
    public static final FfiConverterTypeCoreApiError INSTANCE = new FfiConverterTypeCoreApiError();

    private FfiConverterTypeCoreApiError() {
    }
    @Override
    public CoreApiException read(ByteBuffer buf) {
        // Variant tags on the wire are 1-based
        switch (buf.getInt()) {
        case 1: return new CoreApiException.InvalidRelay(
            );
        case 2: return new CoreApiException.InvalidInvite(
            );
        case 3: return new CoreApiException.ClockUnavailable(
            );
        case 4: return new CoreApiException.StateUnavailable(
            );
        default:
            Logger.error("invalid error enum value, something is very wrong!!");
            return null;
        }
    }

    @Override
    public long allocationSize(CoreApiException value) {
        // Each variant encodes to the int tag and nothing else, so every known variant costs 4
        // bytes.
        if (value instanceof CoreApiException.InvalidRelay) {
            return 4L;
        }
        if (value instanceof CoreApiException.InvalidInvite) {
            return 4L;
        }
        if (value instanceof CoreApiException.ClockUnavailable) {
            return 4L;
        }
        if (value instanceof CoreApiException.StateUnavailable) {
            return 4L;
        }
        Logger.unreachable();
        return 0L;
    }

    @Override
    public void write(CoreApiException value, ByteBuffer buf) {
        // These tag numbers mirror the case labels in read: a ClockUnavailable written as 3, for
        // example, reads back as ClockUnavailable.
        if (value instanceof CoreApiException.InvalidRelay) {
            buf.putInt(1);
            return;
        }
        if (value instanceof CoreApiException.InvalidInvite) {
            buf.putInt(2);
            return;
        }
        if (value instanceof CoreApiException.ClockUnavailable) {
            buf.putInt(3);
            return;
        }
        if (value instanceof CoreApiException.StateUnavailable) {
            buf.putInt(4);
            return;
        }
        Logger.unreachable();
    }
}
