/*
 * JNA callback passing callbackData and a by-value double result struct.
 */
package uniffi.evr_core;

public interface UniffiForeignFutureCompleteF64 extends com.sun.jna.Callback {
    void callback(
            long callbackData,
            UniffiForeignFutureStructF64.UniffiByValue result
    );
}
