/*
 * Maps a raw key code plus a press kind to one of fifteen gesture entries: five keys (left, right,
 * up, down, enter) times three press types. Each entry holds its stored key string, the codes it
 * answers to, a label resource and its press type. fromKeyCode derives the press type from its two
 * flags, then scans the entries in declaration order for one of that type listing the code. Up,
 * down and enter each answer to two codes, so either code gives the same entry.
 */
package app.remote;

import com.albevo.wavetvplayer.R;

/**
 * A VOD player key gesture: one key with a press type (1 short, 2 double, 3 long). Saved under
 * "vod_player_" plus key.
 */
public enum KeyId {
    /**
     * Short-press entries have pressType 1, the type fromKeyCode looks for when neither flag is
     * set.
     */
    DPAD_LEFT_SHORT("dpad_left_short", new int[]{21}, R.string.remote_mapping_key_left_label, 1),
    DPAD_RIGHT_SHORT("dpad_right_short", new int[]{22}, R.string.remote_mapping_key_right_label, 1),
    DPAD_UP_SHORT("dpad_up_short", new int[]{19, 166}, R.string.remote_mapping_key_up_label, 1),
    DPAD_DOWN_SHORT("dpad_down_short", new int[]{20, 167}, R.string.remote_mapping_key_down_label, 1),
    ENTER_SHORT("enter_short", new int[]{66, 23}, R.string.remote_mapping_key_enter_label, 1),
    /**
     * The double-press entries list the same codes and labels as the short ones; only the key
     * string and pressType 2 differ.
     */
    DPAD_LEFT_DOUBLE("dpad_left_double", new int[]{21}, R.string.remote_mapping_key_left_label, 2),
    DPAD_RIGHT_DOUBLE("dpad_right_double", new int[]{22}, R.string.remote_mapping_key_right_label, 2),
    DPAD_UP_DOUBLE("dpad_up_double", new int[]{19, 166}, R.string.remote_mapping_key_up_label, 2),
    DPAD_DOWN_DOUBLE("dpad_down_double", new int[]{20, 167}, R.string.remote_mapping_key_down_label, 2),
    ENTER_DOUBLE("enter_double", new int[]{66, 23}, R.string.remote_mapping_key_enter_label, 2),
    /**
     * The long-press entries follow the same pattern with pressType 3.
     */
    DPAD_LEFT_LONG("dpad_left_long", new int[]{21}, R.string.remote_mapping_key_left_label, 3),
    DPAD_RIGHT_LONG("dpad_right_long", new int[]{22}, R.string.remote_mapping_key_right_label, 3),
    DPAD_UP_LONG("dpad_up_long", new int[]{19, 166}, R.string.remote_mapping_key_up_label, 3),
    DPAD_DOWN_LONG("dpad_down_long", new int[]{20, 167}, R.string.remote_mapping_key_down_label, 3),
    ENTER_LONG("enter_long", new int[]{66, 23}, R.string.remote_mapping_key_enter_label, 3);

    public final String key;
    public final int[] keyCodes;
    public final int keyNameRes;
    /**
     * The value fromKeyCode compares against the type it derives from its flags.
     */
    public final int pressType;

    KeyId(String key, int[] keyCodes, int keyNameRes, int pressType) {
        this.key = key;
        this.keyCodes = keyCodes;
        this.keyNameRes = keyNameRes;
        this.pressType = pressType;
    }

    /**
     * Returns the entry for keyCode with the press type the flags select (long wins over double),
     * or null when no entry holds that code.
     */
    public static KeyId fromKeyCode(int keyCode, boolean doublePress, boolean longPress) {
        // Long wins over double: both flags true gives 3, only doublePress gives 2, and neither
        // gives 1. For example, code 166 with only doublePress selects type 2 and returns
        // DPAD_UP_DOUBLE.
        int type = longPress ? 3 : (doublePress ? 2 : 1);
        // Within one press type no code appears in two entries, so the first match is the only
        // possible match.
        for (KeyId id : values()) {
            if (id.pressType == type) {
                for (int code : id.keyCodes) {
                    if (code == keyCode) return id;
                }
            }
        }
        // Returned for a code that no entry lists, whatever the flags; callers have to handle
        // null.
        return null;
    }
}
