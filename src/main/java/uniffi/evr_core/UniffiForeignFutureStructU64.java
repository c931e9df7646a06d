/*
 * A long return value, then its call status, in the field order of the native struct.
 */
package uniffi.evr_core;

import com.sun.jna.Structure;

@Structure.FieldOrder({"returnValue", "callStatus"})
public class UniffiForeignFutureStructU64 extends Structure {
    public long returnValue;
    public UniffiRustCallStatus.ByValue callStatus = new UniffiRustCallStatus.ByValue();

    // Passed by value.
    public static final class UniffiByValue extends UniffiForeignFutureStructU64 implements Structure.ByValue {
    }
}
