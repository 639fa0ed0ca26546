/*
 * Turns a Boolean toggle into framerate mode 1 for true or 0 for false and stores it in
 * PlayerSettings. Kind 0 writes the TV mode and any other kind writes the VOD mode.
 */
package app.epg3;

import app.core.PlayerSettings;

import java.util.function.Consumer;

public final class FramerateModeConsumer implements Consumer {
    public final int kind;
    public final PlayerSettings target;

    public FramerateModeConsumer(PlayerSettings target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void accept(Object value) {
        int kind = this.kind;
        // A null value throws on unboxing.
        Boolean flag = (Boolean) value;
        switch (kind) {
            case 0: {
                    int selectedMode = flag ? 1 : 0;
                    this.target.setTvFramerateMode(selectedMode);
                    return;
                }
            default: {
                    int selectedMode = flag ? 1 : 0;
                    this.target.setVodFramerateMode(selectedMode);
                    return;
                }
        }
    }
}
