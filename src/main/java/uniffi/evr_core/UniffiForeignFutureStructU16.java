/*
 * A short return value, then its call status, laid out in the native struct's order.
 */
package uniffi.evr_core;

import com.sun.jna.Structure;

@Structure.FieldOrder({"returnValue", "callStatus"})
public class UniffiForeignFutureStructU16 extends Structure {
    public short returnValue;
    public UniffiRustCallStatus.ByValue callStatus = new UniffiRustCallStatus.ByValue();

    // Passed to native code by value.
    public static final class UniffiByValue extends UniffiForeignFutureStructU16 implements Structure.ByValue {
    }
}
