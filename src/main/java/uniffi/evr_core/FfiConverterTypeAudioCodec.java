/*
 * Moves AudioCodec objects across the JNA boundary as a native pointer: lift wraps a Pointer in a
 * new AudioCodec, read rebuilds that Pointer from a 64-bit buffer value, and write stores the
 * address from lower in the same form.
 */
package uniffi.evr_core;

import com.sun.jna.Pointer;

import java.nio.ByteBuffer;

public final class FfiConverterTypeAudioCodec implements FfiConverter<AudioCodec, Pointer> {
    public static final FfiConverterTypeAudioCodec INSTANCE = new FfiConverterTypeAudioCodec();

    private FfiConverterTypeAudioCodec() {
    }

    @Override
    public AudioCodec lift(Pointer value) {
        return new AudioCodec(value);
    }

    @Override
    public AudioCodec read(ByteBuffer buf) {
        return lift(new Pointer(buf.getLong()));
    }

    @Override
    public Pointer lower(AudioCodec value) {
        return value.uniffiClonePointer();
    }

    /**
     * Eight bytes, matching the single long that read and write move.
     */
    @Override
    public long allocationSize(AudioCodec value) {
        return 8L;
    }

    @Override
    public void write(AudioCodec value, ByteBuffer buf) {
        buf.putLong(Pointer.nativeValue(lower(value)));
    }
}
