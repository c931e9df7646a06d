/*
 * Lists the eight phases a session can report, from IDLE to ENDED and FAILED; onStateChanged
 * lowers one of them for native code.
 */
package uniffi.evr_core;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum SessionPhase {
    IDLE,BOOTSTRAPPING_TOR,WAITING_FOR_PEER,CONNECTING,CONNECTED,RECONNECTING,ENDED,FAILED;

    /**
     * Built once from values(), so getEntries returns the same list on every call.
     */
    private static final EnumEntries ENTRIES = EnumEntriesKt.enumEntries(values());
    public static final Companion Companion = new Companion(null);

    public static EnumEntries getEntries() {
        return ENTRIES;
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker constructorMarker) {
            this();
        }
    }
}
