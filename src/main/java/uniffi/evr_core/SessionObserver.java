/*
 * Callback interface passed to MobileSession.start, receiving phase changes, verification codes,
 * audio samples and error messages.
 */
package uniffi.evr_core;

import java.util.List;

public interface SessionObserver {
    Companion Companion = new Companion();

    public void onStateChanged(SessionPhase phase) ;
        public void onVerificationCode(String code) ;
        public void onAudio(List<Short> samples) ;
        public void onError(String message) ;
    
    
    public static final class Companion {
        private Companion() {}
        
    }
}
