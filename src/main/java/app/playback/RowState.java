/*
 * Immutable snapshot of one row: its position and whether it is checked and visible.
 */
package app.playback;

public final class RowState {
    public final boolean checked;
    public final int position;
    public final boolean visible;

    public RowState(int position, boolean checked, boolean visible) {
        this.position = position;
        this.checked = checked;
        this.visible = visible;
    }
}
