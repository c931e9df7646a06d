/*
 * Exposes the native evr_core invite functions to Java and holds the shared plumbing that the
 * native calls here go through. Each call creates a fresh UniffiRustCallStatus and passes it to
 * UniffiLib along with the lowered arguments. The status then goes to uniffiCheckCallStatus, which
 * throws on failure before any result is lifted. Library setup support also lives here:
 * findLibraryName picks the native library name, the checksum and contract-version checks log
 * mismatches against the loaded library, and create chooses a cleaner by Android SDK level. The
 * trait-interface helpers work in the opposite direction, turning Java callback exceptions into a
 * status for the native side.
 */
package uniffi.evr_core;

import android.os.Build;

import com.sun.jna.Library;

import unnamed.Logger;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function0;

public final class Evr_coreKt {
    public static final int IDX_CALLBACK_FREE = 0;
    /**
     * These codes are stored in UniffiRustCallStatus.code for calls into native code; the callback
     * set below mirrors them for calls from native code into Java.
     */
    public static final byte UNIFFI_CALL_SUCCESS = 0;
    public static final byte UNIFFI_CALL_ERROR = 1;
    public static final byte UNIFFI_CALL_UNEXPECTED_ERROR = 2;
    public static final int UNIFFI_CALLBACK_SUCCESS = 0;
    public static final int UNIFFI_CALLBACK_ERROR = 1;
    public static final int UNIFFI_CALLBACK_UNEXPECTED_ERROR = 2;

    /**
     * Encodes input as UTF-8 into a RustBuffer, calls the native create_invite, and decodes the
     * returned buffer into an InviteSummary. Errors the native side reports become exceptions
     * built by CoreApiException's handler.
     */
    public static final InviteSummary createInvite(String input) {
        FfiConverterTypeInviteSummary converter = FfiConverterTypeInviteSummary.INSTANCE;
        CoreApiException.ErrorHandler errorHandler = CoreApiException.ErrorHandler;
        UniffiRustCallStatus status = new UniffiRustCallStatus();
        RustBuffer.ByValue value = UniffiLib.Companion.getINSTANCE()
                .uniffi_evr_core_fn_func_create_invite(FfiConverterString.INSTANCE.lower(input), status);
        // The check must come before lifting: on a failed status it throws, so the returned buffer
        // is never decoded.
        uniffiCheckCallStatus(errorHandler, status);
        return (InviteSummary) ((FfiConverterRustBuffer) converter).lift(value);
    }

    /**
     * Follows the same call sequence as createInvite, but hands the token to the native
     * inspect_invite.
     */
    public static final InviteSummary inspectInvite(String token) {
        FfiConverterTypeInviteSummary converter = FfiConverterTypeInviteSummary.INSTANCE;
        CoreApiException.ErrorHandler errorHandler = CoreApiException.ErrorHandler;
        UniffiRustCallStatus status = new UniffiRustCallStatus();
        RustBuffer.ByValue value = UniffiLib.Companion.getINSTANCE()
                .uniffi_evr_core_fn_func_inspect_invite(FfiConverterString.INSTANCE.lower(token), status);
        uniffiCheckCallStatus(errorHandler, status);
        return (InviteSummary) ((FfiConverterRustBuffer) converter).lift(value);
    }

    /**
     * Picks the cleaner by platform level: SDK 34 and above get AndroidSystemCleaner, and older
     * devices fall back to UniffiJnaCleaner. The companion argument is not consulted.
     */
    static final UniffiCleaner create(UniffiCleaner.Companion companion) {
        if (Build.VERSION.SDK_INT >= 34) {
            return new AndroidSystemCleaner();
        } else {
            return new UniffiJnaCleaner();
        }
    }

    /**
     * A system property named uniffi.component.<str>.libraryOverride replaces the default. For
     * example, with str "evr_core" and that property set to "evr_core_debug", "evr_core_debug" is
     * returned. Without the property, the result is "evr_core" whatever str is.
     */
    static final synchronized String findLibraryName(String str) {
        String propertyName = "uniffi.component." + str + ".libraryOverride";
        String property = System.getProperty(propertyName);
        if (property != null) {
            return property;
        }
        return "evr_core";
    }

    private static final <Lib extends Library> Lib loadIndirect(String componentName) {
        findLibraryName(componentName);
        throw new UnsupportedOperationException("This function has a reified type parameter and thus can only be inlined at compilation time, not called directly.");
    }

    /**
     * Compares each native checksum against its expected constant in a fixed order and stops at
     * the first mismatch, so at most one error is logged. A mismatch is only logged, never thrown,
     * so loading carries on.
     */
    static final void uniffiCheckApiChecksums(IntegrityCheckingUniffiLib lib) {
        if (lib.uniffi_evr_core_checksum_func_create_invite() != 11628) {
            Logger.error("UniFFI API checksum mismatch: try cleaning and rebuilding your project");
            return;
        }
        if (lib.uniffi_evr_core_checksum_func_inspect_invite() != 32453) {
            Logger.error("UniFFI API checksum mismatch: try cleaning and rebuilding your project");
            return;
        }
        if (lib.uniffi_evr_core_checksum_method_audiocodec_decode_packet() != 8261) {
            Logger.error("UniFFI API checksum mismatch: try cleaning and rebuilding your project");
            return;
        }
        if (lib.uniffi_evr_core_checksum_method_audiocodec_encode_pcm() != 6656) {
            Logger.error("UniFFI API checksum mismatch: try cleaning and rebuilding your project");
            return;
        }
        if (lib.uniffi_evr_core_checksum_method_mobilesession_end() != 24880) {
            Logger.error("UniFFI API checksum mismatch: try cleaning and rebuilding your project");
            return;
        }
        if (lib.uniffi_evr_core_checksum_method_mobilesession_is_active() != -29866) {
            Logger.error("UniFFI API checksum mismatch: try cleaning and rebuilding your project");
            return;
        }
        if (lib.uniffi_evr_core_checksum_method_mobilesession_send_pcm() != 32276) {
            Logger.error("UniFFI API checksum mismatch: try cleaning and rebuilding your project");
            return;
        }
        if (lib.uniffi_evr_core_checksum_method_mobilesession_start() != -6273) {
            Logger.error("UniFFI API checksum mismatch: try cleaning and rebuilding your project");
            return;
        }
        if (lib.uniffi_evr_core_checksum_method_sessionobserver_on_state_changed() != -9810) {
            Logger.error("UniFFI API checksum mismatch: try cleaning and rebuilding your project");
            return;
        }
        if (lib.uniffi_evr_core_checksum_method_sessionobserver_on_verification_code() != 15874) {
            Logger.error("UniFFI API checksum mismatch: try cleaning and rebuilding your project");
            return;
        }
        if (lib.uniffi_evr_core_checksum_method_sessionobserver_on_audio() != -9585) {
            Logger.error("UniFFI API checksum mismatch: try cleaning and rebuilding your project");
            return;
        }
        if (lib.uniffi_evr_core_checksum_method_sessionobserver_on_error() != 25047) {
            Logger.error("UniFFI API checksum mismatch: try cleaning and rebuilding your project");
            return;
        }
        if (lib.uniffi_evr_core_checksum_method_voicesession_begin_bootstrap() != -3193) {
            Logger.error("UniFFI API checksum mismatch: try cleaning and rebuilding your project");
            return;
        }
        if (lib.uniffi_evr_core_checksum_method_voicesession_begin_connecting() != -13053) {
            Logger.error("UniFFI API checksum mismatch: try cleaning and rebuilding your project");
            return;
        }
        if (lib.uniffi_evr_core_checksum_method_voicesession_begin_reconnecting() != -21389) {
            Logger.error("UniFFI API checksum mismatch: try cleaning and rebuilding your project");
            return;
        }
        if (lib.uniffi_evr_core_checksum_method_voicesession_end() != -21204) {
            Logger.error("UniFFI API checksum mismatch: try cleaning and rebuilding your project");
            return;
        }
        if (lib.uniffi_evr_core_checksum_method_voicesession_fail() != 7439) {
            Logger.error("UniFFI API checksum mismatch: try cleaning and rebuilding your project");
            return;
        }
        if (lib.uniffi_evr_core_checksum_method_voicesession_mark_connected() != 4939) {
            Logger.error("UniFFI API checksum mismatch: try cleaning and rebuilding your project");
            return;
        }
        if (lib.uniffi_evr_core_checksum_method_voicesession_phase() != 9094) {
            Logger.error("UniFFI API checksum mismatch: try cleaning and rebuilding your project");
            return;
        }
        if (lib.uniffi_evr_core_checksum_method_voicesession_wait_for_peer() != 23006) {
            Logger.error("UniFFI API checksum mismatch: try cleaning and rebuilding your project");
            return;
        }
        if (lib.uniffi_evr_core_checksum_constructor_audiocodec_new() != -29202) {
            Logger.error("UniFFI API checksum mismatch: try cleaning and rebuilding your project");
            return;
        }
        if (lib.uniffi_evr_core_checksum_constructor_mobilesession_new() != -4723) {
            Logger.error("UniFFI API checksum mismatch: try cleaning and rebuilding your project");
            return;
        }
        if (lib.uniffi_evr_core_checksum_constructor_voicesession_new() != 3102) {
            Logger.error("UniFFI API checksum mismatch: try cleaning and rebuilding your project");
        }
    }

    /**
     * Logs when the library's contract version differs from 29; like the checksum check, it does
     * not throw.
     */
    static final void uniffiCheckContractApiVersion(IntegrityCheckingUniffiLib lib) {
        if (29 != lib.ffi_evr_core_uniffi_contract_version()) {
            Logger.error("UniFFI contract version mismatch: try cleaning and rebuilding your project");
        }
    }

    /**
     * Turns a filled status into control flow. Success returns normally. An error code lifts
     * error_buf through errorHandler into the exception to throw. A panic becomes an
     * InternalException carrying the buffer's text, or "Rust panic" when the buffer is empty. Any
     * other code becomes an InternalException naming that code.
     */
    static final <E extends Exception> void uniffiCheckCallStatus(UniffiRustCallStatusErrorHandler<E> errorHandler, UniffiRustCallStatus status) {
        try {
            if (status.isSuccess()) {
                return;
            } else {
                if (status.isError()) {
                    Object lift = errorHandler.lift(status.error_buf);
                    throw (Throwable)lift;
                } else {
                    if (status.isPanic()) {
                        if (status.error_buf.len > 0L) {
                            String lift2 = FfiConverterString.INSTANCE.lift(status.error_buf);
                            throw new InternalException(lift2);
                        } else {
                            throw new InternalException("Rust panic");
                        }
                    } else {
                        throw new InternalException("Unknown rust call status: " + status.code);
                    }
                }
            }
        } catch (Throwable thrown) {
            // The catch also receives the exceptions thrown just above; sneakyThrow rethrows each
            // one unchanged, which lets checked types escape without a throws clause.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Runs action with a fresh status and checks it against UniffiNullRustCallStatusErrorHandler,
     * for calls that take no caller-supplied error handler.
     */
    private static final <U> U uniffiRustCall(Function1 action) {
        UniffiNullRustCallStatusErrorHandler errorHandler = UniffiNullRustCallStatusErrorHandler.INSTANCE;
        UniffiRustCallStatus status = new UniffiRustCallStatus();
        Object obj = action.invoke(status);
        uniffiCheckCallStatus(errorHandler, status);
        return (U)obj;
    }

    /**
     * Works like uniffiRustCall but uses the caller's errorHandler; the action's return value is
     * handed back only if the status check passes.
     */
    private static final <U, E extends Exception> U uniffiRustCallWithError(UniffiRustCallStatusErrorHandler<E> errorHandler, Function1 action) {
        UniffiRustCallStatus status = new UniffiRustCallStatus();
        Object obj = action.invoke(status);
        uniffiCheckCallStatus(errorHandler, status);
        return (U)obj;
    }

    /**
     * Runs action on disposable and then destroys it, whether action returned or threw. Failures
     * in destroy are swallowed, so they never replace the action's result or exception. A null
     * disposable is still passed to action, and destroy is then skipped.
     */
    public static final <T extends Disposable, R> R use(T disposable, Function1 action) {
        try {
            return (R)action.invoke(disposable);
        } finally {
            if (disposable != null) {
                try {
                    disposable.destroy();
                } catch (Throwable th) {
                    // errors while destroying are ignored
                }
            }
        }
    }

    /**
     * Runs a Java callback for native code: traitCallSource supplies the implementation and action
     * invokes it. Any Exception is recorded in status as code 2 with its toString text instead of
     * propagating, and on success status is left as the caller made it. Throwables that are not
     * Exceptions, such as Errors, still propagate.
     */
    public static final <T> void uniffiTraitInterfaceCall(UniffiRustCallStatus status, Function0 traitCallSource, Function1 action) {
        try {
            Object result = traitCallSource.invoke();
            action.invoke(result);
        } catch (Exception exception) {
            status.code = 2;
            status.error_buf = FfiConverterString.INSTANCE.lower(exception.toString());
        }
    }

    public static final <T, E extends Throwable> void uniffiTraitInterfaceCallWithError(UniffiRustCallStatus status,
            Function0 traitCallSource,
            Function1 action,
            Function1 errorAction) {
        try {
            Object result = traitCallSource.invoke();
            action.invoke(result);
        } catch (Exception exception) {
            throw new UnsupportedOperationException("This function has a reified type parameter and thus can only be inlined at compilation time, not called directly.");
        }
    }

    /**
     * Fetching the UniffiLib instance is enough to trigger its setup; the returned value is
     * discarded.
     */
    public static final void uniffiEnsureInitialized() {
        UniffiLib.Companion.getINSTANCE();
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked, so the original throwable leaves unchanged whatever its
        // type. The declared RuntimeException return type lets callers write throw
        // sneakyThrow(...).
        throw (T) thrown;
    }
}
