package app.util;

import app.core.StringUtils;

/**
 * Scale factors of the four-step size settings (1 small, 2 the default, 3 large, 4 extra large),
 * as the EPG channel rows apply the EPG list card size (GuideChannelAdapter).
 */
public final class ScaleValues {
    private ScaleValues() {
    }

    /**
     * Factor of a size step (1 to 4), with the same steps as the text sizes
     * (StringUtils.textScale): the default step 2 gives 1; an unknown step gives 1.
     */
    public static float toFactor(int size) {
        return StringUtils.textScale(size);
    }
}
