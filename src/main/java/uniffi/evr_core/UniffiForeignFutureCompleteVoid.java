/*
 * JNA callback passing callbackData and a by-value UniffiForeignFutureStructVoid result.
 */
package uniffi.evr_core;

public interface UniffiForeignFutureCompleteVoid extends com.sun.jna.Callback {
    void callback(
            long callbackData,
            UniffiForeignFutureStructVoid.UniffiByValue result
    );
}
