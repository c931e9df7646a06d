/*
 * A native pointer result, then its call status, in native layout order.
 */
package uniffi.evr_core;

import com.sun.jna.Pointer;
import com.sun.jna.Structure;

@Structure.FieldOrder({"returnValue", "callStatus"})
public class UniffiForeignFutureStructPointer extends Structure {
    public Pointer returnValue;
    public UniffiRustCallStatus.ByValue callStatus = new UniffiRustCallStatus.ByValue();

    // Passed by value, not as a pointer.
    public static final class UniffiByValue extends UniffiForeignFutureStructPointer implements Structure.ByValue {
    }
}
