/*
 * JNA structure for the callback table that lets native code call a Java session observer: four
 * event callbacks and a free callback, in the order fixed by FieldOrder. The constructors take the
 * five callbacks either directly or with a mask that nulls selected ones. The no-argument forms
 * pass mask 31, which gives an all-null table. uniffiSetValue copies another table's five
 * references into this one, and UniffiByValue repeats the constructors for the by-value form.
 */
package uniffi.evr_core;

import com.sun.jna.Structure;

import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * JNA places fields in this listed order, so editing the list changes the struct layout that
 * native code sees.
 */
@Structure.FieldOrder({"onStateChanged", "onVerificationCode", "onAudio", "onError", "uniffiFree"})
public class UniffiVTableCallbackInterfaceSessionObserver extends Structure {
   public UniffiCallbackInterfaceSessionObserverMethod0 onStateChanged;
   public UniffiCallbackInterfaceSessionObserverMethod1 onVerificationCode;
   public UniffiCallbackInterfaceSessionObserverMethod2 onAudio;
   public UniffiCallbackInterfaceSessionObserverMethod3 onError;
   public UniffiCallbackInterfaceFree uniffiFree;

   // Each set bit in mask replaces the matching argument with null.
   public UniffiVTableCallbackInterfaceSessionObserver(UniffiCallbackInterfaceSessionObserverMethod0 onStateChanged, UniffiCallbackInterfaceSessionObserverMethod1 onVerificationCode, UniffiCallbackInterfaceSessionObserverMethod2 onAudio, UniffiCallbackInterfaceSessionObserverMethod3 onError, UniffiCallbackInterfaceFree uniffiFree, int mask, DefaultConstructorMarker marker) {
      // Bits follow argument order: 1 onStateChanged, 2 onVerificationCode, 4 onAudio, 8 onError,
      // 0x10 uniffiFree. For example, mask 5 (1+4) nulls onStateChanged and onAudio and keeps the
      // other three.
      this((mask & 1) != 0 ? null : onStateChanged, (mask & 2) != 0 ? null : onVerificationCode, (mask & 4) != 0 ? null : onAudio, (mask & 8) != 0 ? null : onError, (mask & 0x10) != 0 ? null : uniffiFree);
   }

   // Copies references only, so afterwards both tables share the same callback objects.
   public final void uniffiSetValue(UniffiVTableCallbackInterfaceSessionObserver other) {
      this.onStateChanged = other.onStateChanged;
      this.onVerificationCode = other.onVerificationCode;
      this.onAudio = other.onAudio;
      this.onError = other.onError;
      this.uniffiFree = other.uniffiFree;
   }

   public UniffiVTableCallbackInterfaceSessionObserver(UniffiCallbackInterfaceSessionObserverMethod0 onStateChanged, UniffiCallbackInterfaceSessionObserverMethod1 onVerificationCode, UniffiCallbackInterfaceSessionObserverMethod2 onAudio, UniffiCallbackInterfaceSessionObserverMethod3 onError, UniffiCallbackInterfaceFree uniffiFree) {
      super();
      this.onStateChanged = onStateChanged;
      this.onVerificationCode = onVerificationCode;
      this.onAudio = onAudio;
      this.onError = onError;
      this.uniffiFree = uniffiFree;
   }

   public UniffiVTableCallbackInterfaceSessionObserver() {
      // 31 is 1+2+4+8+16, so every mask bit is set and all five fields start null.
      this(null, null, null, null, null, 31, null);
   }

   public static final class UniffiByValue extends UniffiVTableCallbackInterfaceSessionObserver implements Structure.ByValue {
      public UniffiByValue(UniffiCallbackInterfaceSessionObserverMethod0 onStateChanged, UniffiCallbackInterfaceSessionObserverMethod1 onVerificationCode, UniffiCallbackInterfaceSessionObserverMethod2 onAudio, UniffiCallbackInterfaceSessionObserverMethod3 onError, UniffiCallbackInterfaceFree uniffiFree, int mask, DefaultConstructorMarker marker) {
         this((mask & 1) != 0 ? null : onStateChanged, (mask & 2) != 0 ? null : onVerificationCode, (mask & 4) != 0 ? null : onAudio, (mask & 8) != 0 ? null : onError, (mask & 0x10) != 0 ? null : uniffiFree);
      }

      public UniffiByValue(UniffiCallbackInterfaceSessionObserverMethod0 onStateChanged, UniffiCallbackInterfaceSessionObserverMethod1 onVerificationCode, UniffiCallbackInterfaceSessionObserverMethod2 onAudio, UniffiCallbackInterfaceSessionObserverMethod3 onError, UniffiCallbackInterfaceFree uniffiFree) {
         super(onStateChanged, onVerificationCode, onAudio, onError, uniffiFree);
      }

      public UniffiByValue() {
         // Gives the same all-null default as the outer class, but as a by-value instance.
         this(null, null, null, null, null, 31, null);
      }
   }
}
