package uniffi.evr_core;

import com.sun.jna.Pointer;
import com.sun.jna.Structure;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * A byte buffer owned by the native side: capacity, length and data pointer, in the native field
 * order. Buffers are allocated and freed only through the library's rustbuffer functions.
 */
@Structure.FieldOrder({"capacity", "len", "data"})
public class RustBuffer extends Structure {
    public static final Companion Companion = new Companion();

    public long capacity;
    public long len;
    public Pointer data;

    /**
     * A view of the first len bytes, big-endian as the native side reads and writes them; null
     * when the buffer has no data pointer.
     */
    public final ByteBuffer asByteBuffer() {
        if (data == null) {
            return null;
        }
        ByteBuffer buf = data.getByteBuffer(0, len);
        buf.order(ByteOrder.BIG_ENDIAN);
        return buf;
    }

    public static class ByValue extends RustBuffer implements Structure.ByValue {
    }

    public static final class Companion {
        private Companion() {
        }

        // The native allocator sets len to size, so the whole buffer can be written at once.
        public final ByValue alloc(long size) {
            UniffiRustCallStatus status = new UniffiRustCallStatus();
            ByValue buf = UniffiLib.Companion.getINSTANCE().ffi_evr_core_rustbuffer_alloc(size, status);
            Evr_coreKt.uniffiCheckCallStatus(UniffiNullRustCallStatusErrorHandler.INSTANCE, status);
            if (buf.data == null) {
                throw new RuntimeException("RustBuffer.alloc() returned null data pointer (size=" + size + ")");
            }
            return buf;
        }

        public final void free(ByValue buf) {
            UniffiRustCallStatus status = new UniffiRustCallStatus();
            UniffiLib.Companion.getINSTANCE().ffi_evr_core_rustbuffer_free(buf, status);
            Evr_coreKt.uniffiCheckCallStatus(UniffiNullRustCallStatusErrorHandler.INSTANCE, status);
        }
    }
}
