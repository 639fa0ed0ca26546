package app.dragging;

/** Drag helper whose drag state a posted task resets. */
public interface DragHelper {
    void setDragState(int state);
}
