/*
 * Deferred scroll step for SettingsSectionsPanel: mode 0 passes the offset to
 * scheduleSectionScroll, and any other mode scrolls the root ScrollView to the offset, clamped at
 * 0, unless the panel was released.
 */
package app.settings.panel;

import android.widget.ScrollView;

public final class ScrollOffsetTask implements Runnable {
    public final int mode;
    public final SettingsSectionsPanel page;
    public final int offset;

    public ScrollOffsetTask(SettingsSectionsPanel page, int offset, int mode) {
        this.mode = mode;
        this.page = page;
        this.offset = offset;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                this.page.scheduleSectionScroll(this.offset);
                return;
            default:
                SettingsSectionsPanel fragment = page;
                if (!fragment.released) {
                    ((ScrollView) fragment.rootView).scrollTo(0, Math.max(0, this.offset));
                }
        }
    }
}
