/*
 * Stand-in for an R8-renamed Kotlin helper: the marker type of synthetic constructors (Kotlin's
 * DefaultConstructorMarker). It is never created; callers pass null.
 */
package unnamed;

public final class ConstructorMarker {
    private ConstructorMarker() {}
}
