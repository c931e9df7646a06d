/*
 * Encodes and decodes AudioException values in a byte buffer as a 4-byte variant tag followed by
 * that variant's unsigned 64-bit fields. read, allocationSize and write list the same five
 * variants with the same tags, InvalidPcmLength as 1 through StateUnavailable as 5, so a change to
 * a tag or field has to be made in all three. allocationSize tells the caller how many bytes write
 * will need.
 */
package uniffi.evr_core;

import java.nio.ByteBuffer;

import unnamed.Logger;

public final class FfiConverterTypeAudioError implements FfiConverterRustBuffer<AudioException> {
    public static final FfiConverterTypeAudioError INSTANCE = new FfiConverterTypeAudioError();

    private FfiConverterTypeAudioError() {
    }
    @Override
    public AudioException read(ByteBuffer buf) {
        // Variant tags on the wire are 1-based
        switch (buf.getInt()) {
        // Java evaluates constructor arguments left to right, so the first ULong read becomes the
        // expected length and the second the actual one, the same order in which write emits them.
        case 1: return new AudioException.InvalidPcmLength(
                FfiConverterULong.INSTANCE.readUnboxed(buf),
                FfiConverterULong.INSTANCE.readUnboxed(buf),
                null
            );
        case 2: return new AudioException.InvalidDecodedLength(
                FfiConverterULong.INSTANCE.readUnboxed(buf),
                FfiConverterULong.INSTANCE.readUnboxed(buf),
                null
            );
        // PacketTooLarge carries one ULong, written from getV1, so its encoding is the tag plus
        // that one value.
        case 3: return new AudioException.PacketTooLarge(
                FfiConverterULong.INSTANCE.readUnboxed(buf),
                null
            );
        // CodecFailure and StateUnavailable have no fields, so only the tag is consumed from the
        // buffer.
        case 4: return new AudioException.CodecFailure(
            );
        case 5: return new AudioException.StateUnavailable(
            );
        default:
            Logger.error("invalid error enum value, something is very wrong!!");
            return null;
        }
    }

    @Override
    public long allocationSize(AudioException value) {
        if (value instanceof AudioException.InvalidPcmLength) {
            AudioException.InvalidPcmLength obj = (AudioException.InvalidPcmLength) value;
            // The 4 is the int tag, and each field adds whatever FfiConverterULong reports, so
            // InvalidPcmLength totals 4 plus two ULong sizes.
            return 4 +
                FfiConverterULong.INSTANCE.allocationSize(obj.getExpected()) +
                FfiConverterULong.INSTANCE.allocationSize(obj.getActual());
        }
        if (value instanceof AudioException.InvalidDecodedLength) {
            AudioException.InvalidDecodedLength obj = (AudioException.InvalidDecodedLength) value;
            return 4 +
                FfiConverterULong.INSTANCE.allocationSize(obj.getExpected()) +
                FfiConverterULong.INSTANCE.allocationSize(obj.getActual());
        }
        if (value instanceof AudioException.PacketTooLarge) {
            AudioException.PacketTooLarge obj = (AudioException.PacketTooLarge) value;
            return 4 +
                FfiConverterULong.INSTANCE.allocationSize(obj.getV1());
        }
        // Field-less variants need the tag alone.
        if (value instanceof AudioException.CodecFailure) {
            return 4L;
        }
        if (value instanceof AudioException.StateUnavailable) {
            return 4L;
        }
        Logger.unreachable();
        return 0L;
    }

    @Override
    public void write(AudioException value, ByteBuffer buf) {
        // Each branch writes the tag first and then the fields in the order read expects them.
        if (value instanceof AudioException.InvalidPcmLength) {
            AudioException.InvalidPcmLength obj = ((AudioException.InvalidPcmLength) value);
            buf.putInt(1);
            FfiConverterULong.INSTANCE.write(obj.getExpected(), buf);
            FfiConverterULong.INSTANCE.write(obj.getActual(), buf);
            return;
        }
        if (value instanceof AudioException.InvalidDecodedLength) {
            AudioException.InvalidDecodedLength obj = ((AudioException.InvalidDecodedLength) value);
            buf.putInt(2);
            FfiConverterULong.INSTANCE.write(obj.getExpected(), buf);
            FfiConverterULong.INSTANCE.write(obj.getActual(), buf);
            return;
        }
        if (value instanceof AudioException.PacketTooLarge) {
            AudioException.PacketTooLarge obj = ((AudioException.PacketTooLarge) value);
            buf.putInt(3);
            FfiConverterULong.INSTANCE.write(obj.getV1(), buf);
            return;
        }
        if (value instanceof AudioException.CodecFailure) {
            buf.putInt(4);
            return;
        }
        if (value instanceof AudioException.StateUnavailable) {
            buf.putInt(5);
            return;
        }
        Logger.unreachable();
    }
}
