/*
 * Moves MobileSession objects across the JNA boundary as a native pointer: lift wraps a Pointer in
 * a new MobileSession, read rebuilds it from a 64-bit buffer value, and write stores the address
 * from lower in that form.
 */
package uniffi.evr_core;

import com.sun.jna.Pointer;

import java.nio.ByteBuffer;

public final class FfiConverterTypeMobileSession implements FfiConverter<MobileSession, Pointer> {
    public static final FfiConverterTypeMobileSession INSTANCE = new FfiConverterTypeMobileSession();

    private FfiConverterTypeMobileSession() {
    }

    @Override
    public MobileSession lift(Pointer value) {
        return new MobileSession(value);
    }

    @Override
    public MobileSession read(ByteBuffer buf) {
        return lift(new Pointer(buf.getLong()));
    }

    @Override
    public Pointer lower(MobileSession value) {
        return value.uniffiClonePointer();
    }

    /**
     * Eight bytes, the one long that read and write use.
     */
    @Override
    public long allocationSize(MobileSession value) {
        return 8L;
    }

    @Override
    public void write(MobileSession value, ByteBuffer buf) {
        buf.putLong(Pointer.nativeValue(lower(value)));
    }
}
