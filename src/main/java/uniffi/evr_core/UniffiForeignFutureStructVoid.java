package uniffi.evr_core;

import com.sun.jna.Structure;

/**
 * The field order fixes the native layout: callStatus alone, as a void result has no value.
 */
@Structure.FieldOrder({"callStatus"})
public class UniffiForeignFutureStructVoid extends Structure {
    public UniffiRustCallStatus.ByValue callStatus = new UniffiRustCallStatus.ByValue();

    public static final class UniffiByValue extends UniffiForeignFutureStructVoid implements Structure.ByValue {
    }
}
