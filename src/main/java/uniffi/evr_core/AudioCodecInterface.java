/*
 * Declares the decode and encode operations that AudioCodec implements, both failing with
 * AudioException; the Companion is a single memberless instance.
 */
package uniffi.evr_core;

import java.util.List;

public interface AudioCodecInterface {
    Companion Companion = AudioCodecInterface.Companion.INSTANCE;

    List<Short> decodePacket(byte[] encodedPacket) throws AudioException;

    byte[] encodePcm(List<Short> pcm) throws AudioException;

    final class Companion {
        static final Companion INSTANCE = new Companion();

        private Companion() {}
    }
}
