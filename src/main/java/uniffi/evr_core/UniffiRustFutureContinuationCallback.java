/*
 * JNA callback type that receives a caller's data value and a poll-result byte.
 */
package uniffi.evr_core;

import com.sun.jna.Callback;

public interface UniffiRustFutureContinuationCallback extends Callback {
    void callback(long data, byte pollResult);
}
