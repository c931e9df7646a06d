/*
 * An int return value followed by the call status, matching the native layout.
 */
package uniffi.evr_core;

import com.sun.jna.Structure;

@Structure.FieldOrder({"returnValue", "callStatus"})
public class UniffiForeignFutureStructU32 extends Structure {
    public int returnValue;
    // Present from construction for native code to fill.
    public UniffiRustCallStatus.ByValue callStatus = new UniffiRustCallStatus.ByValue();

    public static final class UniffiByValue extends UniffiForeignFutureStructU32 implements Structure.ByValue {
    }
}
