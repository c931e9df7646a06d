/*
 * Converts between a Java Boolean and a single byte for native calls. The Object-typed overrides
 * unbox or narrow their argument and delegate to the primitive overloads.
 */
package uniffi.evr_core;

import java.nio.ByteBuffer;

public final class FfiConverterBoolean implements FfiConverter {
    public static final FfiConverterBoolean INSTANCE = new FfiConverterBoolean();

    @Override
    public RustBuffer.ByValue lowerIntoRustBuffer(Object obj) {
        return lowerIntoRustBuffer(((Boolean) obj).booleanValue());
    }

    @Override
    public void write(Object obj, ByteBuffer byteBuffer) {
        write(((Boolean) obj).booleanValue(), byteBuffer);
    }

    @Override
    public Boolean liftFromRustBuffer(RustBuffer.ByValue byValue) {
        return (Boolean) FfiConverter.super.liftFromRustBuffer(byValue);
    }

    @Override
    public long allocationSize(Object obj) {
        return allocationSize(((Boolean) obj).booleanValue());
    }

    @Override
    public Object lift(Object obj) {
        return lift(((Number) obj).byteValue());
    }

    @Override
    public Object lower(Object obj) {
        return lower(((Boolean) obj).booleanValue());
    }

    private FfiConverterBoolean() {
    }

    public long allocationSize(boolean z) {
        return 1L;
    }

    /**
     * Any nonzero byte reads as true, so 1 and 2 both give true; only 0 gives false.
     */
    public Boolean lift(byte b) {
        return Boolean.valueOf(b != 0);
    }

    @Override
    public Boolean read(ByteBuffer buf) {
        return lift(buf.get());
    }

    /**
     * Always encodes as exactly 1 or 0, matching the one-byte size that allocationSize reports.
     */
    public Byte lower(boolean z) {
        return Byte.valueOf(z ? (byte) 1 : (byte) 0);
    }

    public void write(boolean z, ByteBuffer buf) {
        buf.put(lower(z).byteValue());
    }

    public RustBuffer.ByValue lowerIntoRustBuffer(boolean z) {
        return FfiConverter.super.lowerIntoRustBuffer(z);
    }
}
