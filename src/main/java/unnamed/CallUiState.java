package unnamed;

import uniffi.evr_core.SessionPhase;

/**
 * What the screen shows of the call: its phase, the verification code, the last error and whether
 * the microphone is muted.
 */
public final class CallUiState {
    private final SessionPhase phase;
    private final String verificationCode;
    private final String error;
    private final boolean muted;

    public CallUiState(SessionPhase phase, String verificationCode, String error, boolean muted) {
        this.phase = phase;
        this.verificationCode = verificationCode;
        this.error = error;
        this.muted = muted;
    }

    /**
     * Bit 0 of mask set takes the default phase, IDLE, in place of the one passed; every other field
     * takes its default (no code, no error, not muted).
     */
    public CallUiState(SessionPhase phase, int mask) {
        this((mask & 1) != 0 ? SessionPhase.IDLE : phase, null, null, false);
    }

    /**
     * A copy of state in which each field whose bit is set in mask (0 phase, 1 code, 2 error,
     * 3 muted) keeps the state's value, and each other field takes the value passed.
     */
    public static CallUiState copy(CallUiState state, SessionPhase phase, String verificationCode, String error,
            boolean muted, int mask) {
        return new CallUiState(
            (mask & 1) != 0 ? state.phase : phase,
            (mask & 2) != 0 ? state.verificationCode : verificationCode,
            (mask & 4) != 0 ? state.error : error,
            (mask & 8) != 0 ? state.muted : muted);
    }

    public SessionPhase getPhase() {
        return phase;
    }

    public String getVerificationCode() {
        return verificationCode;
    }

    public String getError() {
        return error;
    }

    public boolean getMuted() {
        return muted;
    }
}
