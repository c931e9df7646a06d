/*
 * Encodes and decodes MobileSessionException values in a byte buffer. Every variant is field-less,
 * so each one is carried as a single 4-byte int tag. read, allocationSize and write list the same
 * six variants, AlreadyRunning as 1 through RuntimeUnavailable as 6, and a change to any tag has
 * to be made in all three.
 */
package uniffi.evr_core;

import java.nio.ByteBuffer;

import unnamed.Logger;

public final class FfiConverterTypeMobileSessionError implements FfiConverterRustBuffer<MobileSessionException> {
    public static final FfiConverterTypeMobileSessionError INSTANCE = new FfiConverterTypeMobileSessionError();

    private FfiConverterTypeMobileSessionError() {
    }
    @Override
    public MobileSessionException read(ByteBuffer buf) {
        // Variant tags on the wire are 1-based
        switch (buf.getInt()) {
        case 1: return new MobileSessionException.AlreadyRunning(
            );
        case 2: return new MobileSessionException.NotRunning(
            );
        case 3: return new MobileSessionException.InvalidInvite(
            );
        // The case labels are the wire tags: a buffer holding the int 4 yields AudioBackpressure,
        // and write puts 4 back for that variant.
        case 4: return new MobileSessionException.AudioBackpressure(
            );
        case 5: return new MobileSessionException.StateUnavailable(
            );
        case 6: return new MobileSessionException.RuntimeUnavailable(
            );
        default:
            Logger.error("invalid error enum value, something is very wrong!!");
            return null;
        }
    }

    @Override
    public long allocationSize(MobileSessionException value) {
        // No variant has fields, so the size is the int tag alone, 4 bytes for each.
        if (value instanceof MobileSessionException.AlreadyRunning) {
            return 4L;
        }
        if (value instanceof MobileSessionException.NotRunning) {
            return 4L;
        }
        if (value instanceof MobileSessionException.InvalidInvite) {
            return 4L;
        }
        if (value instanceof MobileSessionException.AudioBackpressure) {
            return 4L;
        }
        if (value instanceof MobileSessionException.StateUnavailable) {
            return 4L;
        }
        if (value instanceof MobileSessionException.RuntimeUnavailable) {
            return 4L;
        }
        Logger.unreachable();
        return 0L;
    }

    @Override
    public void write(MobileSessionException value, ByteBuffer buf) {
        // Each branch puts the variant's tag and returns. These numbers must match the case labels
        // in read so that a written error reads back as the same variant.
        if (value instanceof MobileSessionException.AlreadyRunning) {
            buf.putInt(1);
            return;
        }
        if (value instanceof MobileSessionException.NotRunning) {
            buf.putInt(2);
            return;
        }
        if (value instanceof MobileSessionException.InvalidInvite) {
            buf.putInt(3);
            return;
        }
        if (value instanceof MobileSessionException.AudioBackpressure) {
            buf.putInt(4);
            return;
        }
        if (value instanceof MobileSessionException.StateUnavailable) {
            buf.putInt(5);
            return;
        }
        if (value instanceof MobileSessionException.RuntimeUnavailable) {
            buf.putInt(6);
            return;
        }
        Logger.unreachable();
    }
}
