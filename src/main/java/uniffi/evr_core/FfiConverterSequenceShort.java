/*
 * Serializes lists of Short for native calls as a 4-byte element count followed by two bytes per
 * element. Per-element work is delegated to FfiConverterShort. The Object-typed overrides cast and
 * forward to the List-typed overloads.
 */
package uniffi.evr_core;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import unnamed.CollectionUtils;
import unnamed.ULong;

public final class FfiConverterSequenceShort implements FfiConverterRustBuffer {
    public static final FfiConverterSequenceShort INSTANCE = new FfiConverterSequenceShort();

    @Override
    public RustBuffer.ByValue lowerIntoRustBuffer(Object obj) {
        return lowerIntoRustBuffer((List) obj);
    }

    @Override
    public void write(Object obj, ByteBuffer byteBuffer) {
        write((List) obj, byteBuffer);
    }

    @Override
    public List<Short> liftFromRustBuffer(RustBuffer.ByValue byValue) {
        return (List) FfiConverterRustBuffer.super.liftFromRustBuffer(byValue);
    }

    @Override
    public Object lift(Object obj) {
        return lift((RustBuffer.ByValue) obj);
    }

    @Override
    public RustBuffer.ByValue lower(Object obj) {
        return lower((List) obj);
    }

    private FfiConverterSequenceShort() {
    }

    @Override
    public long allocationSize(Object obj) {
        return allocationSize((List) obj);
    }

    /**
     * Adds each element's size to the 4-byte count; for example, three shorts give 4 + 3 × 2 = 10
     * bytes. A null element fails on unboxing in the loop.
     */
    public long allocationSize(List<Short> value) {
        List<ULong> sizes = new ArrayList<>(CollectionUtils.sizeOf(value));
        for (short item : value) {
            long size = FfiConverterShort.INSTANCE.allocationSize(item);
            sizes.add(new ULong(size));
        }
        long sum = 0;
        for (ULong it : sizes) {
            sum += it.value;
        }
        return 4 + sum;
    }

    @Override
    public List<Short> lift(RustBuffer.ByValue byValue) {
        return (List) FfiConverterRustBuffer.super.lift(byValue);
    }

    /**
     * Takes the count from the buffer as given. A negative count makes the ArrayList constructor
     * throw IllegalArgumentException, and too few remaining bytes end in BufferUnderflowException
     * from the element reads.
     */
    @Override
    public List<Short> read(ByteBuffer buf) {
        int len = buf.getInt();
        List<Short> arrayList = new ArrayList<>(len);
        for (int i = 0; i < len; i++) {
            Short read = FfiConverterShort.INSTANCE.read(buf);
            read.shortValue();
            arrayList.add(read);
        }
        return arrayList;
    }

    /**
     * The count comes from size() before the elements are written, so the list must not change
     * during the write; read relies on that count to know how many shorts follow.
     */
    public void write(List<Short> value, ByteBuffer buf) {
        buf.putInt(value.size());
        for (short item : value) {
            FfiConverterShort.INSTANCE.write(item, buf);
        }
    }

    public RustBuffer.ByValue lower(List<Short> value) {
        return FfiConverterRustBuffer.super.lower(value);
    }

    public RustBuffer.ByValue lowerIntoRustBuffer(List<Short> value) {
        return FfiConverterRustBuffer.super.lowerIntoRustBuffer(value);
    }
}
