/*
 * Turns a failed call's serialized error buffer into a value of type E.
 */
package uniffi.evr_core;

public interface UniffiRustCallStatusErrorHandler<E> {
    public E lift(RustBuffer.ByValue errorBuf);
}
