/*
 * Lists the two roles an endpoint can take, creator or joiner.
 */
package uniffi.evr_core;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum EndpointRole {
    CREATOR,
    JOINER;

    /**
     * Built once at class load, so getEntries returns the same list on every call rather than a
     * fresh array as values() does.
     */
    private static final EnumEntries ENTRIES = EnumEntriesKt.enumEntries(values());
    public static final Companion Companion = new Companion(null);

    public static EnumEntries getEntries() {
        return ENTRIES;
    }

    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {}
    }
}
