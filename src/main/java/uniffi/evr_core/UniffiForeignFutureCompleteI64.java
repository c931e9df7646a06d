/*
 * JNA callback passing callbackData and a by-value UniffiForeignFutureStructI64.
 */
package uniffi.evr_core;

public interface UniffiForeignFutureCompleteI64 extends com.sun.jna.Callback {
    void callback(
            long callbackData,
            UniffiForeignFutureStructI64.UniffiByValue result
    );
}
