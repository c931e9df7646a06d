/*
 * JNA callback passing callbackData and a by-value UniffiForeignFutureStructU32.
 */
package uniffi.evr_core;

public interface UniffiForeignFutureCompleteU32 extends com.sun.jna.Callback {
    void callback(
            long callbackData,
            UniffiForeignFutureStructU32.UniffiByValue result
    );
}
