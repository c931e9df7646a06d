/*
 * Takes a long handle, a by-value RustBuffer code, an out-return pointer and a call status.
 */
package uniffi.evr_core;

import com.sun.jna.Pointer;

// The JNA callback interface
public interface UniffiCallbackInterfaceSessionObserverMethod1 extends com.sun.jna.Callback {
    void callback(
            long uniffiHandle,
            RustBuffer.ByValue code,
            Pointer uniffiOutReturn,
            UniffiRustCallStatus uniffiCallStatus
    );
}
