/*
 * Takes a long handle, a by-value RustBuffer phase, an out-return pointer and a call status.
 */
package uniffi.evr_core;

import com.sun.jna.Pointer;

// The JNA callback interface
public interface UniffiCallbackInterfaceSessionObserverMethod0 extends com.sun.jna.Callback {
    void callback(
            long uniffiHandle,
            RustBuffer.ByValue phase,
            Pointer uniffiOutReturn,
            UniffiRustCallStatus uniffiCallStatus
    );
}
