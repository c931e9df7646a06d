/*
 * Stand-in for an R8-renamed Kotlin lambda class: the lazy initializers of UniffiLib.Companion,
 * chosen by id (11 loads the native library, 12 makes the cleaner).
 */
package unnamed;

import kotlin.jvm.functions.Function0;

import uniffi.evr_core.UniffiLib;

public final class Initializer implements Function0<Object> {
    private final int id;

    public Initializer(int id) {
        this.id = id;
    }

    @Override
    public Object invoke() {
        return id == 11 ? UniffiLib.Companion.loadInstance() : UniffiLib.Companion.createCleaner();
    }
}
