// The default branch of MultiTaskRunnable.run (kind 3: reopens the player options dialog on an option; built only by
// UiActionTask2's last kind, which only app.playback.DialogDismissListener kind 1 builds, itself built only by
// PlayerAdvancedOptions.showSecondaryDialog): it calls PlayerAdvancedOptions.showOptions, set apart with the options'
// host (app.epg3.EpgCallbacks, written against another version of the guide); nothing constructs a
// PlayerAdvancedOptions. It stands here as it is, out of the build.
package app.epg3;

import app.playback.PlayerAdvancedOptions;

final class MultiTaskRunnableUnbuiltKinds implements Runnable {
    public final int kind;
    public final Object target;
    public final int value;

    MultiTaskRunnableUnbuiltKinds(Object target, int value, int kind) {
        this.kind = kind;
        this.target = target;
        this.value = value;
    }

    @Override
    public final void run() {
        int i = this.kind;
        int value = this.value;
        Object obj = this.target;
        switch (i) {
            default:
                ((PlayerAdvancedOptions) obj).showOptions(value, false);
                return;
        }
    }
}
