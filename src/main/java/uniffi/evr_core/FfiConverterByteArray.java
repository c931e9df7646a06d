/*
 * Serializes byte arrays for native calls as a 4-byte length followed by the raw bytes, with
 * lifting and lowering inherited from FfiConverterRustBuffer.
 */
package uniffi.evr_core;

import java.nio.ByteBuffer;

public final class FfiConverterByteArray implements FfiConverterRustBuffer<byte[]> {
    public static final FfiConverterByteArray INSTANCE = new FfiConverterByteArray();

    @Override
    public byte[] lift(RustBuffer.ByValue byValue) {
        return FfiConverterRustBuffer.super.lift(byValue);
    }

    @Override
    public RustBuffer.ByValue lower(byte[] value) {
        return FfiConverterRustBuffer.super.lower(value);
    }

    @Override
    public RustBuffer.ByValue lowerIntoRustBuffer(byte[] value) {
        return FfiConverterRustBuffer.super.lowerIntoRustBuffer(value);
    }

    @Override
    public byte[] liftFromRustBuffer(RustBuffer.ByValue byValue) {
        return FfiConverterRustBuffer.super.liftFromRustBuffer(byValue);
    }

    /**
     * For example, a 10-byte array needs 14 bytes: the 4-byte length prefix plus its contents.
     */
    @Override
    public long allocationSize(byte[] value) {
        return value.length + 4L;
    }

    /**
     * A negative length makes new byte[] throw NegativeArraySizeException. A length larger than
     * the remaining bytes makes get throw BufferUnderflowException.
     */
    @Override
    public byte[] read(ByteBuffer buf) {
        int len = buf.getInt();
        byte[] byteArray = new byte[len];
        buf.get(byteArray);
        return byteArray;
    }

    @Override
    public void write(byte[] value, ByteBuffer buf) {
        buf.putInt(value.length);
        buf.put(value);
    }

    private FfiConverterByteArray() {
    }
}
