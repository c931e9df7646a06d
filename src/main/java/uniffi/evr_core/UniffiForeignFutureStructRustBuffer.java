/*
 * A RustBuffer returned inline, then the call status, in native field order.
 */
package uniffi.evr_core;

import com.sun.jna.Structure;

@Structure.FieldOrder({"returnValue", "callStatus"})
public class UniffiForeignFutureStructRustBuffer extends Structure {
    // Embedded inline because it is the ByValue form.
    public RustBuffer.ByValue returnValue;
    public UniffiRustCallStatus.ByValue callStatus = new UniffiRustCallStatus.ByValue();

    public static final class UniffiByValue extends UniffiForeignFutureStructRustBuffer implements Structure.ByValue {
    }
}
