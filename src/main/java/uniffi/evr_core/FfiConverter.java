package uniffi.evr_core;

import java.nio.ByteBuffer;

/**
 * Moves values of type K across the boundary as F: directly (lift, lower) or serialized inside a
 * buffer (read, write, with allocationSize bytes reserved for write).
 */
public interface FfiConverter<K, F> {
    K lift(F value);

    F lower(K value);

    K read(ByteBuffer buf);

    long allocationSize(K value);

    void write(K value, ByteBuffer buf);

    /**
     * Serializes value into a fresh native buffer whose len is the number of bytes written.
     */
    default RustBuffer.ByValue lowerIntoRustBuffer(K value) {
        RustBuffer.ByValue rbuf = RustBuffer.Companion.alloc(allocationSize(value));
        try {
            ByteBuffer bbuf = rbuf.asByteBuffer();
            write(value, bbuf);
            rbuf.len = bbuf.position();
            return rbuf;
        } catch (Throwable thrown) {
            RustBuffer.Companion.free(rbuf);
            throw thrown;
        }
    }

    /**
     * Reads one value from the buffer and frees it. Bytes left over mean the two sides disagree on
     * the layout, so they are refused.
     */
    default K liftFromRustBuffer(RustBuffer.ByValue rbuf) {
        ByteBuffer byteBuf = rbuf.asByteBuffer();
        try {
            K item = read(byteBuf);
            if (byteBuf.hasRemaining()) {
                throw new RuntimeException("junk remaining in buffer after lifting, something is very wrong!!");
            }
            return item;
        } finally {
            RustBuffer.Companion.free(rbuf);
        }
    }
}
