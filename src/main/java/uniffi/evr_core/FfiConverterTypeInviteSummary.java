/*
 * Serializes InviteSummary as three fields in a fixed order: the encoded string, the relay string
 * and the expiresAt unsigned 64-bit value. read, allocationSize and write walk the fields in that
 * same order.
 */
package uniffi.evr_core;

import java.nio.ByteBuffer;

public final class FfiConverterTypeInviteSummary implements FfiConverterRustBuffer<InviteSummary> {
    public static final FfiConverterTypeInviteSummary INSTANCE = new FfiConverterTypeInviteSummary();

    private FfiConverterTypeInviteSummary() {
    }

    @Override
    public InviteSummary read(ByteBuffer buf) {
        // Arguments are evaluated left to right, so the first string read becomes the encoded
        // value and the second becomes the relay. The fourth argument is always null here.
        return new InviteSummary(
            FfiConverterString.INSTANCE.read(buf),
            FfiConverterString.INSTANCE.read(buf),
            FfiConverterULong.INSTANCE.readUnboxed(buf),
            null
        );
    }

    @Override
    public long allocationSize(InviteSummary value) {
            return (long)(
                FfiConverterString.INSTANCE.allocationSize(value.getEncoded()) +
                FfiConverterString.INSTANCE.allocationSize(value.getRelay()) +
                FfiConverterULong.INSTANCE.allocationSize(value.getExpiresAt())
            );
    }

    @Override
    public void write(InviteSummary value, ByteBuffer buf) {
            FfiConverterString.INSTANCE.write(value.getEncoded(), buf);
            FfiConverterString.INSTANCE.write(value.getRelay(), buf);
            FfiConverterULong.INSTANCE.write(value.getExpiresAt(), buf);
    }
}
