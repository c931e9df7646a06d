/*
 * Moves VoiceSession objects across the JNA boundary as a native pointer: lift wraps a Pointer in
 * a new VoiceSession, read rebuilds it from a 64-bit buffer value, and write emits the address
 * obtained from lower.
 */
package uniffi.evr_core;

import com.sun.jna.Pointer;

import java.nio.ByteBuffer;

public final class FfiConverterTypeVoiceSession implements FfiConverter<VoiceSession, Pointer> {
    public static final FfiConverterTypeVoiceSession INSTANCE = new FfiConverterTypeVoiceSession();

    private FfiConverterTypeVoiceSession() {
    }

    @Override
    public VoiceSession lift(Pointer value) {
        return new VoiceSession(value);
    }

    @Override
    public VoiceSession read(ByteBuffer buf) {
        return lift(new Pointer(buf.getLong()));
    }

    @Override
    public Pointer lower(VoiceSession value) {
        return value.uniffiClonePointer();
    }

    /**
     * Eight bytes, the single long that read and write move.
     */
    @Override
    public long allocationSize(VoiceSession value) {
        return 8L;
    }

    @Override
    public void write(VoiceSession value, ByteBuffer buf) {
        buf.putLong(Pointer.nativeValue(lower(value)));
    }
}
