/*
 * Stand-in for an R8-renamed Kotlin function type: a one-argument block, such as the action that
 * receives a native pointer or a call status.
 */
package unnamed;

public interface PointerAction<R> {
    R invoke(Object argument);
}
