/*
 * JNA callback passing callbackData and a by-value UniffiForeignFutureStructRustBuffer result.
 */
package uniffi.evr_core;

public interface UniffiForeignFutureCompleteRustBuffer extends com.sun.jna.Callback {
    void callback(
            long callbackData,
            UniffiForeignFutureStructRustBuffer.UniffiByValue result
    );
}
