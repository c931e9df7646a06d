package uniffi.evr_core;

import java.nio.ByteBuffer;

import unnamed.SizedEntry;

/**
 * Converts between a raw 64-bit long and SizedEntry. No sign handling is done: the 64 bits pass
 * through unchanged in both directions.
 */
public final class FfiConverterULong implements FfiConverter<SizedEntry, Long> {

    public static final FfiConverterULong INSTANCE = new FfiConverterULong();

    private FfiConverterULong() {}


    public long lift(long n) {
        return n;
    }

    @Override
    public SizedEntry lift(Long n) {
        return new SizedEntry(lift(n.longValue()));
    }


    public long liftFromRustBufferUnboxed(RustBuffer.ByValue value) {
        // Takes the shared buffer-lifting path, then keeps only the raw long from the resulting
        // SizedEntry.
        return FfiConverter.super.liftFromRustBuffer(value).value;
    }

    @Override
    public SizedEntry liftFromRustBuffer(RustBuffer.ByValue value) {
        return new SizedEntry(liftFromRustBufferUnboxed(value));
    }


    public long read_I7RO_PI(ByteBuffer buf) {
        return lift(buf.getLong());
    }

    @Override
    public SizedEntry read(ByteBuffer buf) {
        return new SizedEntry(read_I7RO_PI(buf));
    }


    public Long lower(long v) {
        return Long.valueOf(v);
    }

    @Override
    public Long lower(SizedEntry v) {
        return lower(v.value);
    }


    public RustBuffer.ByValue lowerIntoRustBuffer(long v) {
        return FfiConverter.super.lowerIntoRustBuffer(new SizedEntry(v));
    }

    @Override
    public RustBuffer.ByValue lowerIntoRustBuffer(SizedEntry v) {
        return lowerIntoRustBuffer(v.value);
    }


    public long allocationSize_PUiSbYQ(long v) {
        // Always 8 bytes, the size of the single putLong in write and getLong in read.
        return 8;
    }

    @Override
    public long allocationSize_I7RO_PI(SizedEntry v) {
        return allocationSize_PUiSbYQ(v.value);
    }


    public void write_4PLdz1A(long v, ByteBuffer buf) {
        buf.putLong(v);
    }

    @Override
    public void write(SizedEntry v, ByteBuffer buf) {
        write_4PLdz1A(v.value, buf);
    }


}
