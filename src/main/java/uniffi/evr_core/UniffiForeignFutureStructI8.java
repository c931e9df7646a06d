/*
 * One return byte, then the call status, in the native struct's order.
 */
package uniffi.evr_core;

import com.sun.jna.Structure;

@Structure.FieldOrder({"returnValue", "callStatus"})
public class UniffiForeignFutureStructI8 extends Structure {
    public byte returnValue;
    // Exists from construction for native code to fill.
    public UniffiRustCallStatus.ByValue callStatus = new UniffiRustCallStatus.ByValue();

    public static final class UniffiByValue extends UniffiForeignFutureStructI8 implements Structure.ByValue {
    }
}
