package uniffi.evr_core;

import java.nio.ByteBuffer;

/**
 * InviteSummary is encoded as encoded, relay, then expiresAt, with no tag or prefix of its own.
 */
public final class FfiConverterTypeInviteSummary implements FfiConverterRustBuffer<InviteSummary> {
    public static final int $stable = 0;
    public static final FfiConverterTypeInviteSummary INSTANCE = new FfiConverterTypeInviteSummary();

    private FfiConverterTypeInviteSummary() {
    }

    /**
     * Fields are read in the same order write uses. A mismatch shifts every later field.
     */
    @Override
    public InviteSummary read(ByteBuffer buf) {
        return new InviteSummary(
            FfiConverterString.INSTANCE.read(buf),
            FfiConverterString.INSTANCE.read(buf),
            FfiConverterULong.INSTANCE.read_I7RO_PI(buf),
            null
        );
    }

    /**
     * This is the sum of the three field sizes and must match what write emits.
     */
    @Override
    public long allocationSize_I7RO_PI(InviteSummary value) {
            return (long)(
                FfiConverterString.INSTANCE.allocationSize_I7RO_PI(value.getEncoded()) +
                FfiConverterString.INSTANCE.allocationSize_I7RO_PI(value.getRelay()) +
                FfiConverterULong.INSTANCE.allocationSize_PUiSbYQ(value.getExpiresAt_s_VKNKU())
            );
    }

    @Override
    public void write(InviteSummary value, ByteBuffer buf) {
            FfiConverterString.INSTANCE.write(value.getEncoded(), buf);
            FfiConverterString.INSTANCE.write(value.getRelay(), buf);
            FfiConverterULong.INSTANCE.write_4PLdz1A(value.getExpiresAt_s_VKNKU(), buf);
    }
}
