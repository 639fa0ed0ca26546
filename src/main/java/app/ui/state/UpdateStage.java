package app.ui.state;

/**
 * Step of a playlist update, as UpdateState.currentStep reports it (UpdateManager.parseStatus).
 */
public enum UpdateStage {
    IDLE,
    PREPARING,
    UPDATING_FILMS,
    UPDATING_SERIES,
    UPDATING_CHANNELS,
    UPDATING_EPG,
    CLEANING_UP,
    COMPLETED,
    ERROR
}
