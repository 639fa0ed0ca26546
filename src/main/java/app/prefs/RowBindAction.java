package app.prefs;

import app.ui.MyWaveSectionViewHolder;
import app.ui.SectionData;

/**
 * Kind 13 is posted by MyWaveSectionAdapter.onBindViewHolder after the row's diff: once the row is
 * laid out, the holder applies its open-button state again, unless it was bound to another section
 * in the meantime. Other kinds do nothing.
 */
public final class RowBindAction implements Runnable {

    public final Object target;
    public final Object value;
    public final int kind;

    public RowBindAction(Object target, Object value, int kind) {
        this.target = target;
        this.value = value;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (this.kind) {
            case 13 -> {
                MyWaveSectionViewHolder holder = (MyWaveSectionViewHolder) this.target;
                SectionData section = (SectionData) this.value;
                if (holder.section == section) {
                    holder.updateOpenButton(false);
                }
            }
            default -> {
            }
        }
    }
}
