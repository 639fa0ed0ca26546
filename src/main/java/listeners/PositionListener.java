package listeners;

/** Receives a requested position and its step (IntArgUiActionTask kind 22 via StalkerConfig.listener). */
public interface PositionListener {
    void onPosition(int position, Object step);
}
