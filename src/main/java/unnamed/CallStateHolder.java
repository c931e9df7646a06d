package unnamed;

import kotlinx.coroutines.flow.MutableStateFlow;
import kotlinx.coroutines.flow.StateFlowKt;

import uniffi.evr_core.SessionPhase;

/**
 * The call's state for the screen, published by CallService.
 */
public final class CallStateHolder {
    public static final MutableStateFlow<CallUiState> state =
        StateFlowKt.MutableStateFlow(new CallUiState(SessionPhase.IDLE, 14));

    private CallStateHolder() {}

    /**
     * Sets the state's error and keeps the rest.
     */
    public static void reportError(String message) {
        state.setValue(CallUiState.copy(state.getValue(), null, null, message, false, 11));
    }
}
