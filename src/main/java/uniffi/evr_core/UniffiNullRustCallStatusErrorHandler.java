package uniffi.evr_core;

// Error handler for calls that declare no error type: any error buffer is freed and reported as internal.
public final class UniffiNullRustCallStatusErrorHandler implements UniffiRustCallStatusErrorHandler<InternalException> {
   public static final UniffiNullRustCallStatusErrorHandler INSTANCE = new UniffiNullRustCallStatusErrorHandler();

   @Override
   public InternalException lift(RustBuffer.ByValue error_buf) {
      // The error contents are discarded, so the buffer is freed here. The returned exception does
      // not carry it.
      RustBuffer.Companion.free(error_buf);
      return new InternalException("Unexpected CALL_ERROR");
   }

   private UniffiNullRustCallStatusErrorHandler() {
   }
}
