/*
 * A checked exception that carries only a message, passed to Exception.
 */
package uniffi.evr_core;

public final class InternalException extends Exception {
    public InternalException(String message) {
        super(message);
    }
}
