/*
 * Declares, through JNA, the native functions of the evr_core library: per-result-type families
 * for rust futures (poll, complete, cancel, free), RustBuffer helpers, lifecycle calls
 * (constructor, clone, free) for four object kinds, their methods, two free functions and the
 * observer vtable registration. JNA binds each method by its exact name and argument order, so a
 * renamed or reordered declaration no longer matches the native symbol. Many calls end with a
 * UniffiRustCallStatus that the native side fills in. The nested Companion holds lazy delegates,
 * so the library is loaded, checked and given its observer callbacks once, on the first
 * getINSTANCE call, and the cleaner is built on the first getCLEANER call.
 */
package uniffi.evr_core;

import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.Pointer;

import java.util.Objects;

import kotlin.Lazy;
import kotlin.LazyKt;

public interface UniffiLib extends Library {
    /**
     * Points at the single Companion.INSTANCE, so getINSTANCE and getCLEANER reach the shared lazy
     * values from any caller.
     */
    public static final Companion Companion = UniffiLib.Companion.INSTANCE;

  /**
   * The cancel family has one function per result type; each takes only the future handle and,
   * unlike the complete family, no status argument.
   */
  void ffi_evr_core_rust_future_cancel_f32(long handle);

  void ffi_evr_core_rust_future_cancel_f64(long handle);

  void ffi_evr_core_rust_future_cancel_i16(long handle);

  void ffi_evr_core_rust_future_cancel_i32(long handle);

  void ffi_evr_core_rust_future_cancel_i64(long handle);

  void ffi_evr_core_rust_future_cancel_i8(long handle);

  void ffi_evr_core_rust_future_cancel_pointer(long handle);

  void ffi_evr_core_rust_future_cancel_rust_buffer(long handle);

  void ffi_evr_core_rust_future_cancel_u16(long handle);

  void ffi_evr_core_rust_future_cancel_u32(long handle);

  void ffi_evr_core_rust_future_cancel_u64(long handle);

  void ffi_evr_core_rust_future_cancel_u8(long handle);

  void ffi_evr_core_rust_future_cancel_void(long handle);

  /**
   * In the complete family the Java return type follows the suffix. Unsigned u8, u16, u32 and u64
   * arrive in the signed Java type of the same width, so a u8 of 255 reads as byte -1 and needs
   * Byte.toUnsignedInt or a similar widening before use.
   */
  float ffi_evr_core_rust_future_complete_f32(long handle, UniffiRustCallStatus status);

  double ffi_evr_core_rust_future_complete_f64(long handle, UniffiRustCallStatus status);

  short ffi_evr_core_rust_future_complete_i16(long handle, UniffiRustCallStatus status);

  int ffi_evr_core_rust_future_complete_i32(long handle, UniffiRustCallStatus status);

  long ffi_evr_core_rust_future_complete_i64(long handle, UniffiRustCallStatus status);

  byte ffi_evr_core_rust_future_complete_i8(long handle, UniffiRustCallStatus status);

  Pointer ffi_evr_core_rust_future_complete_pointer(long handle, UniffiRustCallStatus status);

  RustBuffer.ByValue ffi_evr_core_rust_future_complete_rust_buffer(long handle, UniffiRustCallStatus status);

  short ffi_evr_core_rust_future_complete_u16(long handle, UniffiRustCallStatus status);

  int ffi_evr_core_rust_future_complete_u32(long handle, UniffiRustCallStatus status);

  long ffi_evr_core_rust_future_complete_u64(long handle, UniffiRustCallStatus status);

  byte ffi_evr_core_rust_future_complete_u8(long handle, UniffiRustCallStatus status);

  /**
   * Returns nothing, so the status argument is the only channel for the outcome.
   */
  void ffi_evr_core_rust_future_complete_void(long handle, UniffiRustCallStatus status);

  /**
   * The free family takes only the handle, with no status argument, just like cancel.
   */
  void ffi_evr_core_rust_future_free_f32(long handle);

  void ffi_evr_core_rust_future_free_f64(long handle);

  void ffi_evr_core_rust_future_free_i16(long handle);

  void ffi_evr_core_rust_future_free_i32(long handle);

  void ffi_evr_core_rust_future_free_i64(long handle);

  void ffi_evr_core_rust_future_free_i8(long handle);

  void ffi_evr_core_rust_future_free_pointer(long handle);

  void ffi_evr_core_rust_future_free_rust_buffer(long handle);

  void ffi_evr_core_rust_future_free_u16(long handle);

  void ffi_evr_core_rust_future_free_u32(long handle);

  void ffi_evr_core_rust_future_free_u64(long handle);

  void ffi_evr_core_rust_future_free_u8(long handle);

  void ffi_evr_core_rust_future_free_void(long handle);

  /**
   * Each poll passes a JNA callback object and a caller-chosen continuationHandle; the callback
   * later receives that long as its data argument with a poll-result byte. Under JNA rules the
   * callback object must stay strongly reachable while native code may still call it, or the
   * garbage collector can reclaim it.
   */
  void ffi_evr_core_rust_future_poll_f32(long handle, UniffiRustFutureContinuationCallback callback, long continuationHandle);

  void ffi_evr_core_rust_future_poll_f64(long handle, UniffiRustFutureContinuationCallback callback, long continuationHandle);

  void ffi_evr_core_rust_future_poll_i16(long handle, UniffiRustFutureContinuationCallback callback, long continuationHandle);

  void ffi_evr_core_rust_future_poll_i32(long handle, UniffiRustFutureContinuationCallback callback, long continuationHandle);

  void ffi_evr_core_rust_future_poll_i64(long handle, UniffiRustFutureContinuationCallback callback, long continuationHandle);

  void ffi_evr_core_rust_future_poll_i8(long handle, UniffiRustFutureContinuationCallback callback, long continuationHandle);

  void ffi_evr_core_rust_future_poll_pointer(long handle, UniffiRustFutureContinuationCallback callback, long continuationHandle);

  void ffi_evr_core_rust_future_poll_rust_buffer(long handle, UniffiRustFutureContinuationCallback callback, long continuationHandle);

  void ffi_evr_core_rust_future_poll_u16(long handle, UniffiRustFutureContinuationCallback callback, long continuationHandle);

  void ffi_evr_core_rust_future_poll_u32(long handle, UniffiRustFutureContinuationCallback callback, long continuationHandle);

  void ffi_evr_core_rust_future_poll_u64(long handle, UniffiRustFutureContinuationCallback callback, long continuationHandle);

  void ffi_evr_core_rust_future_poll_u8(long handle, UniffiRustFutureContinuationCallback callback, long continuationHandle);

  void ffi_evr_core_rust_future_poll_void(long handle, UniffiRustFutureContinuationCallback callback, long continuationHandle);

  /**
   * Sizes are Java longs, and every RustBuffer here travels as a struct by value, because
   * RustBuffer.ByValue is used rather than a pointer.
   */
  RustBuffer.ByValue ffi_evr_core_rustbuffer_alloc(long size, UniffiRustCallStatus uniffi_out_err);

  void ffi_evr_core_rustbuffer_free(RustBuffer.ByValue buf, UniffiRustCallStatus uniffi_out_err);

  RustBuffer.ByValue ffi_evr_core_rustbuffer_from_bytes(ForeignBytes.ByValue bytes, UniffiRustCallStatus uniffi_out_err);

  RustBuffer.ByValue ffi_evr_core_rustbuffer_reserve(RustBuffer.ByValue buf, long additional, UniffiRustCallStatus uniffi_out_err);

  /**
   * Each clone takes an existing object pointer and returns a Pointer, reporting failure through
   * the status.
   */
  Pointer uniffi_evr_core_fn_clone_audiocodec(Pointer ptr, UniffiRustCallStatus uniffi_out_err);

  Pointer uniffi_evr_core_fn_clone_mobilesession(Pointer ptr, UniffiRustCallStatus uniffi_out_err);

  Pointer uniffi_evr_core_fn_clone_sessionobserver(Pointer ptr, UniffiRustCallStatus uniffi_out_err);

  Pointer uniffi_evr_core_fn_clone_voicesession(Pointer ptr, UniffiRustCallStatus uniffi_out_err);

  /**
   * Constructors take only the status and return a Pointer to a new native object; the matching
   * free_ functions below take that same pointer.
   */
  Pointer uniffi_evr_core_fn_constructor_audiocodec_new(UniffiRustCallStatus uniffi_out_err);

  Pointer uniffi_evr_core_fn_constructor_mobilesession_new(UniffiRustCallStatus uniffi_out_err);

  Pointer uniffi_evr_core_fn_constructor_voicesession_new(UniffiRustCallStatus uniffi_out_err);

  void uniffi_evr_core_fn_free_audiocodec(Pointer ptr, UniffiRustCallStatus uniffi_out_err);

  void uniffi_evr_core_fn_free_mobilesession(Pointer ptr, UniffiRustCallStatus uniffi_out_err);

  void uniffi_evr_core_fn_free_sessionobserver(Pointer ptr, UniffiRustCallStatus uniffi_out_err);

  void uniffi_evr_core_fn_free_voicesession(Pointer ptr, UniffiRustCallStatus uniffi_out_err);

  /**
   * The free functions exchange serialized RustBuffer values instead of typed arguments, so both
   * directions go through buffer encoding.
   */
  RustBuffer.ByValue uniffi_evr_core_fn_func_create_invite(RustBuffer.ByValue request, UniffiRustCallStatus uniffi_out_err);

  RustBuffer.ByValue uniffi_evr_core_fn_func_inspect_invite(RustBuffer.ByValue invite, UniffiRustCallStatus uniffi_out_err);

  /**
   * Takes the vtable structure without a status argument; since the parameter is not the ByValue
   * subtype, JNA passes it by reference.
   */
  void uniffi_evr_core_fn_init_callback_vtable_sessionobserver(UniffiVTableCallbackInterfaceSessionObserver vtable);

  RustBuffer.ByValue uniffi_evr_core_fn_method_audiocodec_decode_packet(Pointer ptr, RustBuffer.ByValue packet, UniffiRustCallStatus uniffi_out_err);

  RustBuffer.ByValue uniffi_evr_core_fn_method_audiocodec_encode_pcm(Pointer ptr, RustBuffer.ByValue pcm, UniffiRustCallStatus uniffi_out_err);

  void uniffi_evr_core_fn_method_mobilesession_end(Pointer ptr, UniffiRustCallStatus uniffi_out_err);

  /**
   * The result is a raw byte, not a Java boolean, so the calling code decides how the byte maps to
   * true or false.
   */
  byte uniffi_evr_core_fn_method_mobilesession_is_active(Pointer ptr, UniffiRustCallStatus uniffi_out_err);

  void uniffi_evr_core_fn_method_mobilesession_send_pcm(Pointer ptr, RustBuffer.ByValue pcm, UniffiRustCallStatus uniffi_out_err);

  /**
   * Takes four RustBuffer arguments plus an observer Pointer, in this exact order; JNA matches
   * arguments by position, so swapping two buffers would still compile but pass the wrong data.
   */
  void uniffi_evr_core_fn_method_mobilesession_start(Pointer ptr, RustBuffer.ByValue config, RustBuffer.ByValue signaling, RustBuffer.ByValue stun, RustBuffer.ByValue relay, Pointer observer, UniffiRustCallStatus uniffi_out_err);

  void uniffi_evr_core_fn_method_sessionobserver_on_audio(Pointer ptr, RustBuffer.ByValue pcm, UniffiRustCallStatus uniffi_out_err);

  void uniffi_evr_core_fn_method_sessionobserver_on_error(Pointer ptr, RustBuffer.ByValue error, UniffiRustCallStatus uniffi_out_err);

  void uniffi_evr_core_fn_method_sessionobserver_on_state_changed(Pointer ptr, RustBuffer.ByValue state, UniffiRustCallStatus uniffi_out_err);

  void uniffi_evr_core_fn_method_sessionobserver_on_verification_code(Pointer ptr, RustBuffer.ByValue code, UniffiRustCallStatus uniffi_out_err);

  void uniffi_evr_core_fn_method_voicesession_begin_bootstrap(Pointer ptr, UniffiRustCallStatus uniffi_out_err);

  void uniffi_evr_core_fn_method_voicesession_begin_connecting(Pointer ptr, UniffiRustCallStatus uniffi_out_err);

  void uniffi_evr_core_fn_method_voicesession_begin_reconnecting(Pointer ptr, UniffiRustCallStatus uniffi_out_err);

  void uniffi_evr_core_fn_method_voicesession_end(Pointer ptr, UniffiRustCallStatus uniffi_out_err);

  void uniffi_evr_core_fn_method_voicesession_fail(Pointer ptr, UniffiRustCallStatus uniffi_out_err);

  void uniffi_evr_core_fn_method_voicesession_mark_connected(Pointer ptr, UniffiRustCallStatus uniffi_out_err);

  /**
   * Phase comes back as a serialized buffer rather than a primitive, so the caller must decode it.
   */
  RustBuffer.ByValue uniffi_evr_core_fn_method_voicesession_phase(Pointer ptr, UniffiRustCallStatus uniffi_out_err);

  void uniffi_evr_core_fn_method_voicesession_wait_for_peer(Pointer ptr, UniffiRustCallStatus uniffi_out_err);

  /**
   * Holds the process-wide lazy library and cleaner; its private constructor leaves INSTANCE as
   * the only instance.
   */
  public static final class Companion {
    static final Companion INSTANCE = new Companion();
    /**
     * LazyKt.lazy without a mode is synchronized, so concurrent first callers of getINSTANCE run
     * loadInstance once. If loadInstance throws, nothing is cached and the next access tries
     * again.
     */
    private static final Lazy<UniffiLib> INSTANCE_DELEGATE = LazyKt.lazy(() -> loadInstance());
    /**
     * Built the same way, so getCLEANER creates the cleaner once on first use.
     */
    private static final Lazy<UniffiCleaner> CLEANER_DELEGATE = LazyKt.lazy(() -> createCleaner());

    private Companion() {
    }

    /**
     * Bypasses the lazy delegate, so each call loads the library again and registers the observer
     * callbacks again. getINSTANCE returns the shared instance.
     */
    public static UniffiLib loadInstance() {
      // Loads the library twice: once to verify contract version and checksums, once for the real bindings.
      // Checks run against a separate minimal mapping before the full interface is loaded, so a
      // mismatched library fails here instead of at a later call.
      Library library = Native.load(Evr_coreKt.findLibraryName("evr_core"), IntegrityCheckingUniffiLib.class);
      // Native.load reports a missing library by throwing rather than returning null; this check
      // only turns an unexpected null into a NullPointerException before the cast.
      Objects.requireNonNull(library);
      IntegrityCheckingUniffiLib lib = (IntegrityCheckingUniffiLib)library;
      Evr_coreKt.uniffiCheckContractApiVersion(lib);
      Evr_coreKt.uniffiCheckApiChecksums(lib);
      library = Native.load(Evr_coreKt.findLibraryName("evr_core"), UniffiLib.class);
      Objects.requireNonNull(library);
      UniffiLib libWithCallbacks = (UniffiLib)library;
      // Callbacks are registered on the mapping that is returned, and only after both checks on
      // the first mapping have returned.
      uniffiCallbackInterfaceSessionObserver.INSTANCE.register(libWithCallbacks);
      return libWithCallbacks;
    }

    /**
     * Calls the factory directly and bypasses the lazy delegate, so each call creates a new
     * cleaner. getCLEANER returns the shared one.
     */
    public static UniffiCleaner createCleaner() {
      return Evr_coreKt.create(UniffiCleaner.COMPANION);
    }

    /**
     * Reads the lazy delegate created with the class instead of loading the library on every
     * call.
     */
    public final UniffiLib getINSTANCE() {
      return INSTANCE_DELEGATE.getValue();
    }

    /**
     * On the first call the delegate runs createCleaner; every later call returns that same
     * cleaner.
     */
    public final UniffiCleaner getCLEANER() {
      return CLEANER_DELEGATE.getValue();
    }
  }
}
