/*
 * JNA callback passing callbackData and a by-value short result struct.
 */
package uniffi.evr_core;

public interface UniffiForeignFutureCompleteI16 extends com.sun.jna.Callback {
    void callback(
            long callbackData,
            UniffiForeignFutureStructI16.UniffiByValue result
    );
}
