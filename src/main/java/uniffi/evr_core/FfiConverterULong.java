package uniffi.evr_core;

import java.nio.ByteBuffer;

import unnamed.ULong;

/**
 * Converts between a raw 64-bit long and ULong. No sign handling is done: the 64 bits pass
 * through unchanged in both directions.
 */
public final class FfiConverterULong implements FfiConverter<ULong, Long> {

    public static final FfiConverterULong INSTANCE = new FfiConverterULong();

    private FfiConverterULong() {}


    public long lift(long n) {
        return n;
    }

    @Override
    public ULong lift(Long n) {
        return new ULong(lift(n.longValue()));
    }


    public long liftFromRustBufferUnboxed(RustBuffer.ByValue value) {
        // Takes the shared buffer-lifting path, then keeps only the raw long from the resulting
        // ULong.
        return FfiConverter.super.liftFromRustBuffer(value).value;
    }

    @Override
    public ULong liftFromRustBuffer(RustBuffer.ByValue value) {
        return new ULong(liftFromRustBufferUnboxed(value));
    }


    public long readUnboxed(ByteBuffer buf) {
        return lift(buf.getLong());
    }

    @Override
    public ULong read(ByteBuffer buf) {
        return new ULong(readUnboxed(buf));
    }


    public Long lower(long v) {
        return Long.valueOf(v);
    }

    @Override
    public Long lower(ULong v) {
        return lower(v.value);
    }


    public RustBuffer.ByValue lowerIntoRustBuffer(long v) {
        return FfiConverter.super.lowerIntoRustBuffer(new ULong(v));
    }

    @Override
    public RustBuffer.ByValue lowerIntoRustBuffer(ULong v) {
        return lowerIntoRustBuffer(v.value);
    }


    public long allocationSize(long v) {
        // Always 8 bytes, the size of the single putLong in write and getLong in read.
        return 8;
    }

    @Override
    public long allocationSize(ULong v) {
        return allocationSize(v.value);
    }


    public void write(long v, ByteBuffer buf) {
        buf.putLong(v);
    }

    @Override
    public void write(ULong v, ByteBuffer buf) {
        write(v.value, buf);
    }


}
