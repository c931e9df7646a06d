/*
 * Passes Java callback objects to native code as 8-byte handles. Lowering stores the object in
 * this converter's own UniffiHandleMap, and lifting looks the handle back up.
 */
package uniffi.evr_core;

import java.nio.ByteBuffer;

public abstract class FfiConverterCallbackInterface<CallbackInterface> implements FfiConverter<CallbackInterface, Object> {
    private final UniffiHandleMap<CallbackInterface> handleMap = new UniffiHandleMap<>();

    @Override
    public RustBuffer.ByValue lowerIntoRustBuffer(Object obj) {
        return FfiConverter.super.lowerIntoRustBuffer((CallbackInterface) obj);
    }

    @Override
    public void write(Object obj, ByteBuffer byteBuffer) {
        byteBuffer.putLong(lower((CallbackInterface) obj).longValue());
    }

    @Override
    public CallbackInterface liftFromRustBuffer(RustBuffer.ByValue byValue) {
        return (CallbackInterface) FfiConverter.super.liftFromRustBuffer(byValue);
    }

    /**
     * A handle is always one long, so the size never depends on the object.
     */
    @Override
    public long allocationSize(Object obj) {
        return 8L;
    }

    @Override
    public CallbackInterface lift(Object obj) {
        return lift(((Number) obj).longValue());
    }

    /**
     * Looks the handle up without removing it, so repeated lifts of one handle return the same
     * stored object.
     */
    public CallbackInterface lift(long handle) {
        return this.handleMap.get(handle);
    }

    @Override
    public CallbackInterface read(ByteBuffer buf) {
        return lift(buf.getLong());
    }

    /**
     * Inserts value into handleMap and returns its handle. The entry stays there until drop is
     * called with that handle.
     */
    public Long lower(CallbackInterface value) {
        return this.handleMap.insert(value);
    }

    /**
     * Releases the map's entry for this handle; after this the handle no longer refers to the
     * object in this converter.
     */
    public final void drop(long handle) throws InternalException {
        this.handleMap.remove(handle);
    }

    public final UniffiHandleMap<CallbackInterface> getHandleMap() {
        return this.handleMap;
    }
}
