/*
 * JNA callback passing callbackData and a by-value UniffiForeignFutureStructI8.
 */
package uniffi.evr_core;

public interface UniffiForeignFutureCompleteI8 extends com.sun.jna.Callback {
    void callback(
            long callbackData,
            UniffiForeignFutureStructI8.UniffiByValue result
    );
}
