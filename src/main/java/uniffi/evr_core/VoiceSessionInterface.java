/*
 * Declares the operations VoiceSession forwards to native code: seven void commands, and phase(),
 * which returns a SessionPhase. It also holds an empty Companion singleton.
 */
package uniffi.evr_core;

public interface VoiceSessionInterface {


            void beginBootstrap();

        void beginConnecting();

        void beginReconnecting();

        void markConnected();

        void waitForPeer();

        void end();

        void fail();

        SessionPhase phase();

    public static final Companion Companion = VoiceSessionInterface.Companion.INSTANCE;
    final class Companion {
        static final Companion INSTANCE = new Companion();
        private Companion() {
            
        }
    }
    
}
