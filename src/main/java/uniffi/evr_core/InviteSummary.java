package uniffi.evr_core;

import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * An invite token with the relay it names and its expiry, in seconds since the epoch.
 */
public final class InviteSummary {
    private final String encoded;
    private final String relay;
    private final long expiresAt;

    public InviteSummary(String encoded, String relay, long expiresAt, DefaultConstructorMarker marker) {
        this.encoded = encoded;
        this.relay = relay;
        this.expiresAt = expiresAt;
    }

    public final String getEncoded() {
        return encoded;
    }

    public final String getRelay() {
        return relay;
    }

    public final long getExpiresAt() {
        return expiresAt;
    }
}
