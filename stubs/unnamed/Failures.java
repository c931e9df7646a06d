/*
 * Stand-in for R8-renamed failure helpers: raise a bad argument, or a state that cannot happen.
 */
package unnamed;

public final class Failures {
    private Failures() {}

    public static void raise(String message) {
        throw new IllegalArgumentException(message);
    }

    public static void raiseUnexpected() {
        throw new IllegalStateException("unexpected state");
    }
}
