/*
 * Carries SessionObserver values across the JNA boundary as 64-bit values. Outgoing objects become
 * handles in one static map shared by every caller. Incoming pointers are wrapped in a
 * SessionObserverImpl without consulting that map, so lift does not undo lower.
 */
package uniffi.evr_core;

import com.sun.jna.Pointer;

import java.nio.ByteBuffer;

public final class FfiConverterTypeSessionObserver implements FfiConverter<SessionObserver, Pointer> {
    public static final FfiConverterTypeSessionObserver INSTANCE = new FfiConverterTypeSessionObserver();
    private static final UniffiHandleMap<SessionObserver> handleMap = new UniffiHandleMap<>();

    private FfiConverterTypeSessionObserver() {
    }

    // Foreign-implemented observers are passed to Rust as handles into the handle map
    @Override
    public Pointer lower(SessionObserver value) {
        // Every call adds a new entry, and write goes through lower, so each written observer adds
        // one.
        return new Pointer(handleMap.insert(value));
    }

    @Override
    public SessionObserver lift(Pointer value) {
        return new SessionObserverImpl(value);
    }

    @Override
    public SessionObserver read(ByteBuffer buf) {
        return lift(new Pointer(buf.getLong()));
    }

    @Override
    public long allocationSize(SessionObserver value) {
        return 8L;
    }

    @Override
    public void write(SessionObserver value, ByteBuffer buf) {
        buf.putLong(Pointer.nativeValue(lower(value)));
    }

    public final UniffiHandleMap<SessionObserver> getHandleMap() {
        return handleMap;
    }
}
