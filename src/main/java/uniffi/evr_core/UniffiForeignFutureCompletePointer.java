/*
 * JNA callback passing callbackData and a by-value UniffiForeignFutureStructPointer result.
 */
package uniffi.evr_core;

public interface UniffiForeignFutureCompletePointer extends com.sun.jna.Callback {
    void callback(
            long callbackData,
            UniffiForeignFutureStructPointer.UniffiByValue result
    );
}
