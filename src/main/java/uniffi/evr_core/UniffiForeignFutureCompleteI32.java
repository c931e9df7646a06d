/*
 * JNA callback passing callbackData and a by-value int result struct.
 */
package uniffi.evr_core;

public interface UniffiForeignFutureCompleteI32 extends com.sun.jna.Callback {
    void callback(
            long callbackData,
            UniffiForeignFutureStructI32.UniffiByValue result
    );
}
