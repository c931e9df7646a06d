/*
 * JNA callback passing callbackData and a by-value UniffiForeignFutureStructU8.
 */
package uniffi.evr_core;

public interface UniffiForeignFutureCompleteU8 extends com.sun.jna.Callback {
    void callback(
            long callbackData,
            UniffiForeignFutureStructU8.UniffiByValue result
    );
}
