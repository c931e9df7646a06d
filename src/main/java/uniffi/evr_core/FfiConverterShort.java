/*
 * Converts Short values for native calls, either passed directly as primitives or written as two
 * bytes inside serialized buffers.
 */
package uniffi.evr_core;

import java.nio.ByteBuffer;

public final class FfiConverterShort implements FfiConverter {
    public static final FfiConverterShort INSTANCE = new FfiConverterShort();

    @Override
    public RustBuffer.ByValue lowerIntoRustBuffer(Object obj) {
        return lowerIntoRustBuffer(((Number) obj).shortValue());
    }

    @Override
    public void write(Object obj, ByteBuffer byteBuffer) {
        write(((Number) obj).shortValue(), byteBuffer);
    }

    @Override
    public Short liftFromRustBuffer(RustBuffer.ByValue byValue) {
        return (Short) FfiConverter.super.liftFromRustBuffer(byValue);
    }

    /**
     * Narrows any Number to short first, so an Integer outside the short range is truncated before
     * it is sized, written or lowered.
     */
    @Override
    public long allocationSize(Object obj) {
        return allocationSize(((Number) obj).shortValue());
    }

    @Override
    public Object lift(Object obj) {
        return lift(((Number) obj).shortValue());
    }

    @Override
    public Object lower(Object obj) {
        return lower(((Number) obj).shortValue());
    }

    private FfiConverterShort() {
    }

    public long allocationSize(short z) {
        return 2L;
    }

    /**
     * Lifting and lowering only box the value, since it is already a short.
     */
    public Short lift(short v) {
        return Short.valueOf(v);
    }

    /**
     * Reads two bytes in the buffer's configured byte order, which is the same path putShort uses
     * in write.
     */
    @Override
    public Short read(ByteBuffer buf) {
        return lift(buf.getShort());
    }

    public Short lower(short v) {
        return Short.valueOf(v);
    }

    public void write(short value, ByteBuffer buf) {
        buf.putShort(value);
    }

    public RustBuffer.ByValue lowerIntoRustBuffer(short value) {
        return FfiConverter.super.lowerIntoRustBuffer(value);
    }
}
