/*
 * JNA callback passing callbackData and a by-value UniffiForeignFutureStructU16.
 */
package uniffi.evr_core;

public interface UniffiForeignFutureCompleteU16 extends com.sun.jna.Callback {
    void callback(
            long callbackData,
            UniffiForeignFutureStructU16.UniffiByValue result
    );
}
