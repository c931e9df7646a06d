/*
 * Maps SessionPhase to a 4-byte int on the wire as its ordinal plus one, so reordering the enum
 * constants renumbers them.
 */
package uniffi.evr_core;

import java.nio.ByteBuffer;

public final class FfiConverterTypeSessionPhase implements FfiConverterRustBuffer<SessionPhase> {
    public static final FfiConverterTypeSessionPhase INSTANCE = new FfiConverterTypeSessionPhase();

    private FfiConverterTypeSessionPhase() {
    }

    @Override
    public SessionPhase read(ByteBuffer buf) {
        // A tag of 1 reads values()[0]. A tag of 0, a negative tag or a too-large tag falls
        // outside the array and is rethrown as a RuntimeException.
        try {
            // Enum values on the wire are 1-based
            return SessionPhase.values()[buf.getInt() - 1];
        } catch (IndexOutOfBoundsException e) {
            throw new RuntimeException("invalid enum value, something is very wrong!!", e);
        }
    }

    @Override
    public long allocationSize(SessionPhase value) {
        return 4L;
    }

    @Override
    public void write(SessionPhase value, ByteBuffer buf) {
        buf.putInt(value.ordinal() + 1);
    }
}
