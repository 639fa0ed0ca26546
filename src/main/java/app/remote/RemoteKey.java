/*
 * Defines the player keys that can be mapped. Each holds its preference key, the key codes that
 * trigger it, a label and a long-press flag. Short and long variants share the same codes and are
 * told apart only by longPress in findByKeyCode. loadPlayerActions stores each key under "player_"
 * plus its key string.
 */
package app.remote;

import com.albevo.wavetvplayer.R;

public enum RemoteKey {
    DPAD_LEFT("dpad_left", new int[]{21}, R.string.remote_mapping_key_left_label, false),
    DPAD_RIGHT("dpad_right", new int[]{22}, R.string.remote_mapping_key_right_label, false),
    DPAD_DOWN("dpad_down", new int[]{20, 167}, R.string.remote_mapping_key_down_label, false),
    DPAD_UP("dpad_up", new int[]{19, 166}, R.string.remote_mapping_key_up_label, false),
    ENTER_PRIMARY("enter_primary", new int[]{66, 23}, R.string.remote_mapping_key_enter_label, false),
    /**
     * With an empty keyCodes array, findByKeyCode never returns this constant.
     */
    ENTER_SECONDARY("enter_secondary", new int[0], R.string.remote_mapping_key_enter_secondary_label, false),
    DPAD_LEFT_LONG("dpad_left_long", new int[]{21}, R.string.remote_mapping_key_left_long_label, true),
    DPAD_RIGHT_LONG("dpad_right_long", new int[]{22}, R.string.remote_mapping_key_right_long_label, true),
    DPAD_DOWN_LONG("dpad_down_long", new int[]{20, 167}, R.string.remote_mapping_key_down_long_label, true),
    DPAD_UP_LONG("dpad_up_long", new int[]{19, 166}, R.string.remote_mapping_key_up_long_label, true);

    public final String key;
    /**
     * Several codes let more than one hardware code select the same logical key.
     */
    public final int[] keyCodes;

    public final int labelRes;
    public final boolean longPress;

    RemoteKey(String key, int[] keyCodes, int labelRes, boolean longPress) {
        this.key = key;
        this.keyCodes = keyCodes;
        this.labelRes = labelRes;
        this.longPress = longPress;
    }

    /**
     * Returns the first constant, in declaration order, whose longPress flag matches and whose
     * keyCodes contain the code. For example, code 20 with longPress true gives DPAD_DOWN_LONG. It
     * returns null when nothing matches.
     */
    public static RemoteKey findByKeyCode(int keyCode, boolean longPress) {
        for (RemoteKey rk : values()) {
            if (rk.longPress == longPress) {
                for (int code : rk.keyCodes) {
                    if (code == keyCode) return rk;
                }
            }
        }
        return null;
    }
}
