/*
 * JNA callback passing callbackData and a by-value float result struct.
 */
package uniffi.evr_core;

public interface UniffiForeignFutureCompleteF32 extends com.sun.jna.Callback {
    void callback(
            long callbackData,
            UniffiForeignFutureStructF32.UniffiByValue result
    );
}
