package listeners;

/** Receives a requested position and its step (UiActionTask2 kind 22 via StalkerConfig.listener). */
public interface PositionListener {
    void onPosition(int position, Object step);
}
