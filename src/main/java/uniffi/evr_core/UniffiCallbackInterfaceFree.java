/*
 * JNA callback taking one long handle; declared to throw InternalException.
 */
package uniffi.evr_core;

public interface UniffiCallbackInterfaceFree extends com.sun.jna.Callback {
    void callback(
            long uniffiHandle) throws uniffi.evr_core.InternalException;
}
