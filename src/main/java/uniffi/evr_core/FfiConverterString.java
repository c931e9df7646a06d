/*
 * Converts Java strings to and from UTF-8 for native calls. Passed directly, a string travels as a
 * standalone RustBuffer; nested in a serialized buffer, it travels as a 4-byte length plus its
 * bytes. Both lower and write encode through toUtf8.
 */
package uniffi.evr_core;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CodingErrorAction;

import kotlin.text.Charsets;

public final class FfiConverterString implements FfiConverter<String, RustBuffer.ByValue> {
    public static final FfiConverterString INSTANCE = new FfiConverterString();

    @Override
    public RustBuffer.ByValue lowerIntoRustBuffer(String value) {
        return FfiConverter.super.lowerIntoRustBuffer(value);
    }

    @Override
    public String liftFromRustBuffer(RustBuffer.ByValue byValue) {
        return FfiConverter.super.liftFromRustBuffer(byValue);
    }

    private FfiConverterString() {
    }

    /**
     * Returns an upper bound rather than an exact size: at most 3 UTF-8 bytes per UTF-16 char plus
     * the 4-byte prefix. For example, "abc" reserves 13 bytes though it writes only 7.
     */
    @Override
    public long allocationSize(String value) {
        return (value.length() * 3L) + 4L;
    }

    /**
     * Takes ownership of rbuf: its bytes are copied out, and the buffer is freed in finally even
     * if decoding fails. Callers must not touch rbuf afterwards.
     */
    @Override
    public String lift(RustBuffer.ByValue rbuf) {
        try {
            byte[] byteArray = new byte[(int) rbuf.len];
            rbuf.asByteBuffer().get(byteArray);
            return new String(byteArray, Charsets.UTF_8);
        } finally {
            RustBuffer.Companion.free(rbuf);
        }
    }

    /**
     * Frees nothing, because these bytes belong to the enclosing buffer being read.
     */
    @Override
    public String read(ByteBuffer byteBuf) {
        byte[] byteArray = new byte[byteBuf.getInt()];
        byteBuf.get(byteArray);
        return new String(byteArray, Charsets.UTF_8);
    }

    /**
     * The buffer is sized to the exact encoded byte count and carries no prefix, because the
     * RustBuffer itself records the length.
     */
    @Override
    public RustBuffer.ByValue lower(String value) {
        ByteBuffer encodedValue = toUtf8(value);
        RustBuffer.ByValue byValue = RustBuffer.Companion.alloc(encodedValue.limit());
        byValue.asByteBuffer().put(encodedValue);
        return byValue;
    }

    @Override
    public void write(String value, ByteBuffer buf) {
        ByteBuffer encodedValue = toUtf8(value);
        // The prefix is the UTF-8 byte count, not length(); for example, "é" is one char but
        // writes 2 bytes.
        buf.putInt(encodedValue.limit());
        buf.put(encodedValue);
    }

    public final ByteBuffer toUtf8(String value) {
        try {
            Charset charset = Charsets.UTF_8;
            CharsetEncoder encoder = charset.newEncoder();
            // With REPORT, an unpaired surrogate raises a CharacterCodingException instead of
            // being replaced, and sneakyThrow passes it on unchecked.
            encoder.onMalformedInput(CodingErrorAction.REPORT);
            ByteBuffer bytes = encoder.encode(CharBuffer.wrap(value));
            return bytes;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
