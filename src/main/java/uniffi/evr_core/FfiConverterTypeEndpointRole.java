/*
 * Maps EndpointRole to a 4-byte int on the wire as its ordinal plus one, so the order of the enum
 * constants fixes each value's number.
 */
package uniffi.evr_core;

import java.nio.ByteBuffer;

public final class FfiConverterTypeEndpointRole implements FfiConverterRustBuffer<EndpointRole> {
    public static final FfiConverterTypeEndpointRole INSTANCE = new FfiConverterTypeEndpointRole();

    private FfiConverterTypeEndpointRole() {
    }

    @Override
    public EndpointRole read(ByteBuffer buf) {
        // Tag 1 selects values()[0]. A tag of 0, or one past the last constant, falls outside the
        // array and is rethrown as a RuntimeException.
        try {
            // Enum values on the wire are 1-based
            return EndpointRole.values()[buf.getInt() - 1];
        } catch (IndexOutOfBoundsException e) {
            throw new RuntimeException("invalid enum value, something is very wrong!!", e);
        }
    }

    @Override
    public long allocationSize(EndpointRole value) {
        return 4L;
    }

    @Override
    public void write(EndpointRole value, ByteBuffer buf) {
        buf.putInt(value.ordinal() + 1);
    }
}
