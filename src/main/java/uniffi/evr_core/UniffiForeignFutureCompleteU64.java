/*
 * JNA callback passing callbackData and a by-value UniffiForeignFutureStructU64.
 */
package uniffi.evr_core;

public interface UniffiForeignFutureCompleteU64 extends com.sun.jna.Callback {
    void callback(
            long callbackData,
            UniffiForeignFutureStructU64.UniffiByValue result
    );
}
