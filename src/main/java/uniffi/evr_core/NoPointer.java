package uniffi.evr_core;

/**
 * Used to instantiate an interface without an actual pointer.
 */
public final class NoPointer {
    /**
     * Single shared marker that selects the MobileSession constructor storing no native pointer.
     */
    public static final NoPointer INSTANCE = new NoPointer();
    private NoPointer() {}
}
