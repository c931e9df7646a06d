/*
 * Stand-in for Kotlin's ULong value class, which Java code cannot construct: an unsigned 64-bit
 * value.
 */
package unnamed;

public final class ULong {
    public final long value;

    public ULong(long value) {
        this.value = value;
    }
}
