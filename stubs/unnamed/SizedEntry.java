/*
 * Stand-in for an R8-renamed Kotlin value class: an unsigned 64-bit value (ULong).
 */
package unnamed;

public final class SizedEntry {
    public final long value;

    public SizedEntry(long value) {
        this.value = value;
    }

    public static String toUnsignedString(long value) {
        return Long.toUnsignedString(value);
    }
}
