/*
 * Describes the four colour buttons of a remote. Each constant holds the key string used to build
 * preference names, its key codes, a label resource and a colour resource.
 */
package app.remote;

import com.albevo.wavetvplayer.R;

public enum ColorButton {
    RED("red", new int[]{183}, R.string.remote_mapping_color_red, R.color.remote_button_red),
    GREEN("green", new int[]{184}, R.string.remote_mapping_color_green, R.color.remote_button_green),
    YELLOW("yellow", new int[]{185}, R.string.remote_mapping_color_yellow, R.color.remote_button_yellow),
    BLUE("blue", new int[]{186}, R.string.remote_mapping_color_blue, R.color.remote_button_blue);

    public final String key;
    public final int[] keyCodes;

    public final int labelRes;

    public final int colorRes;

    ColorButton(String key, int[] keyCodes, int labelRes, int colorRes) {
        this.key = key;
        this.keyCodes = keyCodes;
        this.labelRes = labelRes;
        this.colorRes = colorRes;
    }

    /**
     * Compares only the first entry of each constant's keyCodes, in declaration order. It returns
     * null when no button uses the code, so callers must handle a missing match.
     */
    public static ColorButton findByKeyCode(int keyCode) {
        for (ColorButton cb : values()) {
            if (cb.keyCodes[0] == keyCode) return cb;
        }
        return null;
    }
}
