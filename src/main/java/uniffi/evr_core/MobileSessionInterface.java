/*
 * Contract implemented by MobileSession, in which start and sendPcm may throw
 * MobileSessionException while end and isActive declare no checked exception.
 */
package uniffi.evr_core;

import java.util.List;

public interface MobileSessionInterface {
    Companion Companion = new Companion();

    public void start(String endpoint, EndpointRole role, String localId, String remoteId, SessionObserver observer) throws MobileSessionException;
        public void sendPcm(List<Short> samples) throws MobileSessionException;
        public void end() ;
        public boolean isActive();
    
    
    public static final class Companion {
        private Companion() {}
        
    }
}
