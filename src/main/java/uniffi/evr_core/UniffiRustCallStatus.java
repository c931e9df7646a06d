/*
 * JNA structure that native calls fill with a status code and an error buffer; the predicates map
 * code 0, 1 and 2 to success, error and panic.
 */
package uniffi.evr_core;

import com.sun.jna.Structure;

import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * JNA lays the fields out in this listed order, code first, then error_buf.
 */
@Structure.FieldOrder({"code", "error_buf"})
public class UniffiRustCallStatus extends Structure {
   public static final Companion Companion = new Companion(null);

   public byte code;
   public RustBuffer.ByValue error_buf = new RustBuffer.ByValue();

   public final boolean isSuccess() {
      return this.code == (byte)0;
   }

   public final boolean isError() {
      return this.code == (byte)1;
   }

   public final boolean isPanic() {
      return this.code == (byte)2;
   }

   public static final class Companion {
      public Companion(DefaultConstructorMarker marker) {
         this();
      }

      private Companion() {
      }

      /**
       * Stores error_buf as given, without copying it, in a by-value status.
       */
      public final UniffiRustCallStatus.ByValue create(byte code, RustBuffer.ByValue error_buf) {
         UniffiRustCallStatus.ByValue value = new UniffiRustCallStatus.ByValue();
         value.code = code;
         value.error_buf = error_buf;
         return value;
      }
   }

   public static final class ByValue extends UniffiRustCallStatus implements Structure.ByValue {
   }
}
