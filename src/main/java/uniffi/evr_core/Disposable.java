/*
 * Declares destroy for objects that own native resources, plus a Companion helper. The helper
 * destroys each Disposable among its arguments, looking one level into lists, map values and other
 * iterables.
 */
package uniffi.evr_core;

import java.util.ArrayList;
import java.util.Map;

public interface Disposable {
    Companion Companion = Disposable.Companion.INSTANCE;

    void destroy();

    final class Companion {
        static final Companion INSTANCE = new Companion();

        private Companion() {}

        public final void destroy(Object... args) {
            for (Object arg : args) {
                // A null argument fails every instanceof test and is skipped, as is any argument
                // that is neither Disposable nor a container; nested collections are not searched,
                // so a Disposable inside a list inside a list is left alone.
                if (arg instanceof Disposable) {
                    ((Disposable) arg).destroy();
                } else if (arg instanceof ArrayList) {
                    // ArrayList is tested before the general Iterable case and walked by index.
                    ArrayList<?> list = (ArrayList<?>) arg;
                    int size = list.size();
                    for (int idx = 0; idx < size; idx++) {
                        Object element = list.get(idx);
                        if (element instanceof Disposable) {
                            ((Disposable) element).destroy();
                        }
                    }
                } else if (arg instanceof Map) {
                    // Only the values are visited, never the keys; Map is tested before Iterable
                    // because a Map is not itself Iterable.
                    for (Object element : ((Map<?, ?>) arg).values()) {
                        if (element instanceof Disposable) {
                            ((Disposable) element).destroy();
                        }
                    }
                } else if (arg instanceof Iterable) {
                    for (Object element : (Iterable<?>) arg) {
                        if (element instanceof Disposable) {
                            ((Disposable) element).destroy();
                        }
                    }
                }
            }
        }
    }
}
