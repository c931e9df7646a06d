/*
 * Stand-in for an R8-renamed Kotlin helper: the initial capacity for a list mapped from another.
 */
package unnamed;

import java.util.Collection;

public final class CollectionUtils {
    private CollectionUtils() {}

    public static int sizeOf(Collection<?> collection) {
        return collection.size();
    }
}
