/*
 * JNA callback taking one long handle; UniffiForeignFuture stores one beside its handle.
 */
package uniffi.evr_core;

public interface UniffiForeignFutureFree extends com.sun.jna.Callback {
    void callback(
            long handle
    );
}
