/*
 * Builds the table of callbacks that native code invokes on SessionObserver objects. Native code
 * holds only a long handle. Each callback looks up the observer in
 * FfiConverterTypeSessionObserver's handle map, lifts the argument buffer into a Java value, and
 * calls the matching observer method. uniffiFree removes the handle from that map. The static
 * vtable is assembled from the five singleton callbacks and handed to native code by register,
 * while setVtable only replaces the static field.
 */
package uniffi.evr_core;

import com.sun.jna.Pointer;

import java.util.Objects;

/**
 * Native callback table that forwards calls from the Rust side to a registered
 * SessionObserver and reports thrown exceptions through the call status.
 */
public final class uniffiCallbackInterfaceSessionObserver {
    private uniffiCallbackInterfaceSessionObserver() {
    }

    /**
     * Slots are filled in this order: state change, verification code, audio, error, free.
     */
    private static UniffiVTableCallbackInterfaceSessionObserver.UniffiByValue vtable =
        new UniffiVTableCallbackInterfaceSessionObserver.UniffiByValue(
            uniffiCallbackInterfaceSessionObserver.onStateChanged.INSTANCE,
            uniffiCallbackInterfaceSessionObserver.onVerificationCode.INSTANCE,
            uniffiCallbackInterfaceSessionObserver.onAudio.INSTANCE,
            uniffiCallbackInterfaceSessionObserver.onError.INSTANCE,
            uniffiCallbackInterfaceSessionObserver.uniffiFree.INSTANCE
        );

    /**
     * Passes whatever vtable holds at the moment of the call. A later setVtable reaches native
     * code only if this runs again.
     */
    public final void register(UniffiLib lib) {
        Objects.requireNonNull(lib);
        lib.uniffi_evr_core_fn_init_callback_vtable_sessionobserver(vtable);
    }

    /**
     * The single instance; the private constructor keeps others from being made.
     */
    public static final uniffiCallbackInterfaceSessionObserver INSTANCE = new uniffiCallbackInterfaceSessionObserver();

    public static final class onStateChanged implements UniffiCallbackInterfaceSessionObserverMethod0 {
       public static final onStateChanged INSTANCE = new onStateChanged();
       
        private onStateChanged() {
            
        }

       @Override
       public void callback(long uniffiHandle, RustBuffer.ByValue state, Pointer uniffiOutReturn, UniffiRustCallStatus uniffiCallStatus) {
        Objects.requireNonNull(state);
        Objects.requireNonNull(uniffiOutReturn);
        Objects.requireNonNull(uniffiCallStatus);
        SessionObserver uniffiObj = FfiConverterTypeSessionObserver.INSTANCE.getHandleMap().get(uniffiHandle);
        try {
            // Lifting sits inside the try, so an Exception thrown while decoding the buffer is
            // reported the same way as one thrown by the observer.
            uniffiObj.onStateChanged(FfiConverterTypeSessionPhase.INSTANCE.lift(state));
        } catch (Exception e) {
            // report the failure back to the caller through the call status
            uniffiCallStatus.code = 2;
            // e.toString() gives the exception's class name followed by its message. That string
            // is lowered into a buffer stored on the status.
            uniffiCallStatus.error_buf = FfiConverterString.INSTANCE.lower(e.toString());
        }
       }
    }
    public static final class onVerificationCode implements UniffiCallbackInterfaceSessionObserverMethod1 {
       public static final onVerificationCode INSTANCE = new onVerificationCode();
       
        private onVerificationCode() {
            
        }

       @Override
       public void callback(long uniffiHandle, RustBuffer.ByValue code, Pointer uniffiOutReturn, UniffiRustCallStatus uniffiCallStatus) {
        Objects.requireNonNull(code);
        Objects.requireNonNull(uniffiOutReturn);
        Objects.requireNonNull(uniffiCallStatus);
        SessionObserver uniffiObj = FfiConverterTypeSessionObserver.INSTANCE.getHandleMap().get(uniffiHandle);
        try {
            uniffiObj.onVerificationCode(FfiConverterString.INSTANCE.lift(code));
        } catch (Exception e) {
            // report the failure back to the caller through the call status
            uniffiCallStatus.code = 2;
            uniffiCallStatus.error_buf = FfiConverterString.INSTANCE.lower(e.toString());
        }
       }
    }
    public static final class onAudio implements UniffiCallbackInterfaceSessionObserverMethod2 {
       public static final onAudio INSTANCE = new onAudio();
       
        private onAudio() {
            
        }

       @Override
       public void callback(long uniffiHandle, RustBuffer.ByValue samples, Pointer uniffiOutReturn, UniffiRustCallStatus uniffiCallStatus) {
        Objects.requireNonNull(samples);
        Objects.requireNonNull(uniffiOutReturn);
        Objects.requireNonNull(uniffiCallStatus);
        SessionObserver uniffiObj = FfiConverterTypeSessionObserver.INSTANCE.getHandleMap().get(uniffiHandle);
        try {
            uniffiObj.onAudio(FfiConverterSequenceShort.INSTANCE.lift(samples));
        } catch (Exception e) {
            // report the failure back to the caller through the call status
            uniffiCallStatus.code = 2;
            uniffiCallStatus.error_buf = FfiConverterString.INSTANCE.lower(e.toString());
        }
       }
    }
    public static final class onError implements UniffiCallbackInterfaceSessionObserverMethod3 {
       public static final onError INSTANCE = new onError();
       
        private onError() {
            
        }

       @Override
       public void callback(long uniffiHandle, RustBuffer.ByValue message, Pointer uniffiOutReturn, UniffiRustCallStatus uniffiCallStatus) {
        Objects.requireNonNull(message);
        Objects.requireNonNull(uniffiOutReturn);
        Objects.requireNonNull(uniffiCallStatus);
        SessionObserver uniffiObj = FfiConverterTypeSessionObserver.INSTANCE.getHandleMap().get(uniffiHandle);
        try {
            uniffiObj.onError(FfiConverterString.INSTANCE.lift(message));
        } catch (Exception e) {
            // report the failure back to the caller through the call status
            uniffiCallStatus.code = 2;
            uniffiCallStatus.error_buf = FfiConverterString.INSTANCE.lower(e.toString());
        }
       }
    }
    
    public static final class uniffiFree implements UniffiCallbackInterfaceFree {
       public static final uniffiFree INSTANCE = new uniffiFree();
       
        private uniffiFree() {}

       /**
        * Native code calls this when it drops a handle. Removing the map entry releases the
        * Java-side reference the map held for that observer.
        */
       @Override
       public void callback(long uniffiHandle)
               throws InternalException {
        FfiConverterTypeSessionObserver.INSTANCE.getHandleMap().remove(uniffiHandle);
       }
    }

    /**
     * Returns the current static table, which may have been replaced by setVtable.
     */
    public final UniffiVTableCallbackInterfaceSessionObserver.UniffiByValue getVtable() {
        return vtable;
    }

    /**
     * Rejects null. The new table is used from the next register call onward.
     */
    public final void setVtable(UniffiVTableCallbackInterfaceSessionObserver.UniffiByValue value) {
        Objects.requireNonNull(value);
        vtable = value;
    }


}
