/*
 * Decides which action each remote button triggers in four contexts: colour buttons, colour
 * buttons in the EPG, player keys and VOD keys. Each load method copies its static default map and
 * returns that copy unchanged when isEnabled is false. Otherwise it overlays string values read
 * from one private SharedPreferences file, under a per-context prefix plus the enum's key. For the
 * colour, EPG and player maps, moving an action onto a button swaps it with the button that held
 * it, so each action stays on at most one button. saveMappings writes the defaults into the same
 * file.
 */
package app.remote;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.EnumMap;
import java.util.Map;

import account.PremiumManager;

public abstract class RemoteControlMapping {
    /**
     * The one preferences file that every load and save method reads or writes.
     */
    private static final String PREFS_NAME = "remote_control_mapping";
    /**
     * The prefixes keep the contexts apart in the shared file. For example, red is stored as
     * "button_red" for the colour map and as "epg_button_red" for the EPG map.
     */
    private static final String PREFIX_BUTTON = "button_";
    private static final String PREFIX_EPG_BUTTON = "epg_button_";
    private static final String PREFIX_PLAYER = "player_";
    private static final String PREFIX_VOD = "vod_player_";
    /**
     * An explicit "unbound" marker, distinct from a missing entry, which means keep the default.
     */
    private static final String NONE_VALUE = "__none__";
    /**
     * The load methods copy these maps with putAll into a new EnumMap, so changing a returned map
     * leaves the defaults untouched.
     */
    public static final EnumMap<ColorButton, RemoteAction> defaultColorActions;
    public static final EnumMap<ColorButton, EpgAction> defaultEpgColorActions;
    public static final EnumMap<RemoteKey, RemoteAction> defaultKeyActions;
    public static final EnumMap<KeyId, VodAction> defaultVodActions;

    static {
        // Each of the four buttons gets a different action. The swap logic in the load methods
        // relies on every action appearing at most once.
        EnumMap<ColorButton, RemoteAction> enumMap = new EnumMap<>(ColorButton.class);
        enumMap.put(ColorButton.RED, RemoteAction.SHOW_FAVORITES_PANEL);
        enumMap.put(ColorButton.GREEN, RemoteAction.SHOW_HISTORY_PANEL);
        enumMap.put(ColorButton.YELLOW, RemoteAction.ADD_CURRENT_TO_FAVORITES);
        enumMap.put(ColorButton.BLUE, RemoteAction.SHOW_ADVANCED_CONTROLS);
        defaultColorActions = enumMap;
        EnumMap<ColorButton, EpgAction> enumMap2 = new EnumMap<>(ColorButton.class);
        enumMap2.put(ColorButton.RED, EpgAction.EXIT_APPLICATION);
        enumMap2.put(ColorButton.GREEN, EpgAction.SHOW_PROGRAM_DETAILS);
        enumMap2.put(ColorButton.YELLOW, EpgAction.ADD_CHANNEL_TO_FAVORITES);
        enumMap2.put(ColorButton.BLUE, EpgAction.ADD_TO_CUSTOM_GROUP);
        defaultEpgColorActions = enumMap2;
        EnumMap<RemoteKey, RemoteAction> enumMap3 = new EnumMap<>(RemoteKey.class);
        enumMap3.put(RemoteKey.DPAD_LEFT, RemoteAction.SHOW_CURRENT_PROGRAM_DETAILS);
        enumMap3.put(RemoteKey.DPAD_RIGHT, RemoteAction.SHOW_PROGRAM_LIST);
        enumMap3.put(RemoteKey.DPAD_DOWN, RemoteAction.CHANNEL_PREVIOUS);
        enumMap3.put(RemoteKey.DPAD_UP, RemoteAction.CHANNEL_NEXT);
        enumMap3.put(RemoteKey.ENTER_PRIMARY, RemoteAction.SHOW_CONTROLS_PANEL);
        enumMap3.put(RemoteKey.ENTER_SECONDARY, RemoteAction.SHOW_EPG_PANEL);
        enumMap3.put(RemoteKey.DPAD_LEFT_LONG, RemoteAction.RETURN_TO_LAST_CHANNEL);
        enumMap3.put(RemoteKey.DPAD_RIGHT_LONG, RemoteAction.SHOW_QUALITY_CHOOSER);
        enumMap3.put(RemoteKey.DPAD_DOWN_LONG, RemoteAction.SHOW_FAVORITES_PANEL);
        enumMap3.put(RemoteKey.DPAD_UP_LONG, RemoteAction.OPEN_GLOBAL_SEARCH);
        defaultKeyActions = enumMap3;
        // Every KeyId is first set to NONE, so the VOD map has an entry for every key before the
        // specific defaults overwrite some of them.
        EnumMap<KeyId, VodAction> enumMap4 = new EnumMap<>(KeyId.class);
        for (KeyId keyId : KeyId.values()) {
            enumMap4.put(keyId, VodAction.NONE);
        }
        enumMap4.put(KeyId.DPAD_LEFT_SHORT, VodAction.SHOW_DETAILS);
        enumMap4.put(KeyId.DPAD_RIGHT_SHORT, VodAction.SHOW_SIMILAR);
        KeyId dpadDownShort = KeyId.DPAD_DOWN_SHORT;
        // Unlike the other maps, the VOD map allows one action on several keys. Here both
        // DPAD_DOWN_SHORT and ENTER_SHORT show the controls.
        enumMap4.put(dpadDownShort, VodAction.SHOW_CONTROLS);
        enumMap4.put(KeyId.ENTER_SHORT, VodAction.SHOW_CONTROLS);
        enumMap4.put(KeyId.DPAD_LEFT_LONG, VodAction.SEEK_BACKWARD);
        enumMap4.put(KeyId.DPAD_RIGHT_LONG, VodAction.SEEK_FORWARD);
        enumMap4.put(KeyId.DPAD_UP_LONG, VodAction.OPEN_SUBTITLES);
        enumMap4.put(KeyId.DPAD_DOWN_LONG, VodAction.OPEN_AUDIO_TRACKS);
        enumMap4.put(KeyId.ENTER_LONG, VodAction.TOGGLE_PLAY_PAUSE);
        defaultVodActions = enumMap4;
    }

    /**
     * Buttons are processed in enum order (RED, GREEN, YELLOW, BLUE), and a later button's stored
     * value can move an action set by an earlier one. Synchronized, like the other load methods,
     * on the class.
     */
    public static synchronized EnumMap<ColorButton, RemoteAction> loadColorActions(Context context) {
        EnumMap<ColorButton, RemoteAction> result = new EnumMap<>(ColorButton.class);
        result.putAll(defaultColorActions);
        // When customisation is disabled, stored preferences are never read and the defaults are
        // returned.
        if (!isEnabled(context)) {
            return result;
        }
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        for (ColorButton button : ColorButton.values()) {
            // A button that was never saved reads null and keeps its current entry.
            String value = prefs.getString(PREFIX_BUTTON + button.key, null);
            if (NONE_VALUE.equals(value)) {
                // With "__none__" the button is removed, so result.get returns null for it.
                result.remove(button);
            } else {
                RemoteAction mappedAction = null;

                // A linear search by key string. An unknown value leaves mappedAction null, and
                // the button keeps whatever it had.
                if (value != null) {
                    for (RemoteAction action : RemoteAction.values()) {
                        if (action.key.equals(value)) {
                            mappedAction = action;
                            break;
                        }
                    }
                }

                if (mappedAction != null) {
                    ColorButton boundButton = null;

                    // Finds the button that currently holds the wanted action, if any.
                    for (Map.Entry<ColorButton, RemoteAction> entry : result.entrySet()) {
                        if (entry.getValue() == mappedAction) {
                            boundButton = entry.getKey();
                            break;
                        }
                    }

                    // The action is already on this button, so nothing moves.
                    if (boundButton == button) {
                        continue;
                    }

                    // Swap example from the defaults: with "button_red" = "show_history_panel",
                    // boundButton is GREEN and previousAction is SHOW_FAVORITES_PANEL. GREEN then
                    // gets SHOW_FAVORITES_PANEL and RED gets SHOW_HISTORY_PANEL. If "button_green"
                    // also stores "show_history_panel", the GREEN pass swaps them back.
                    RemoteAction previousAction = result.get(button);

                    if (boundButton != null) {
                        if (previousAction != null) {
                            result.put(boundButton, previousAction);
                        } else {
                            // When this button has no action to hand over, the other button loses
                            // its entry so the action is not held twice.
                            result.remove(boundButton);
                        }
                    }

                    // Written last so the search above still saw the previous owner of the action.
                    result.put(button, mappedAction);
                }
            }
        }

        return result;
    }

    /**
     * The same overlay-and-swap algorithm as loadColorActions, applied to EPG preferences and
     * EpgAction. Early continues replace the nested else.
     */
    public static synchronized EnumMap<ColorButton, EpgAction> loadEpgColorActions(Context context) {
        EnumMap<ColorButton, EpgAction> result = new EnumMap<>(ColorButton.class);
        result.putAll(defaultEpgColorActions);
        if (!isEnabled(context)) return result;

        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        for (ColorButton button : ColorButton.values()) {
            String value = prefs.getString(PREFIX_EPG_BUTTON + button.key, null);
            if (NONE_VALUE.equals(value)) {
                result.remove(button);
                continue;
            }

            EpgAction mappedAction = null;
            if (value != null) {
                for (EpgAction action : EpgAction.values()) {
                    if (action.key.equals(value)) {
                        mappedAction = action;
                        break;
                    }
                }
            }

            if (mappedAction == null) {
                continue;
            }

            ColorButton boundButton = null;
            for (Map.Entry<ColorButton, EpgAction> entry : result.entrySet()) {
                if (entry.getValue() == mappedAction) {
                    boundButton = entry.getKey();
                    break;
                }
            }

            if (boundButton == button) {
                continue;
            }

            EpgAction previousAction = result.get(button);
            if (boundButton != null) {
                if (previousAction != null) {
                    result.put(boundButton, previousAction);
                } else {
                    result.remove(boundButton);
                }
            }

            result.put(button, mappedAction);
        }

        return result;
    }

    /**
     * Rebuilds the whole player map, reading preferences, on every call. It returns null for a key
     * that has been unbound.
     */
    public static RemoteAction getPlayerAction(Context context, RemoteKey key) {
        EnumMap<RemoteKey, RemoteAction> actions = loadPlayerActions(context);
        return actions.get(key);
    }

    /**
     * Short and long presses are separate keys, so swaps cross between them. With
     * "player_dpad_up_long" = "channel_next", boundKey is DPAD_UP. DPAD_UP then gets
     * OPEN_GLOBAL_SEARCH and DPAD_UP_LONG gets CHANNEL_NEXT.
     */
    public static synchronized EnumMap<RemoteKey, RemoteAction> loadPlayerActions(Context context) {
        EnumMap<RemoteKey, RemoteAction> result = new EnumMap<>(RemoteKey.class);
        result.putAll(defaultKeyActions);
        if (!isEnabled(context)) return result;

        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        for (RemoteKey key : RemoteKey.values()) {
            String value = prefs.getString(PREFIX_PLAYER + key.key, null);
            if (NONE_VALUE.equals(value)) {
                result.remove(key);
                continue;
            }

            RemoteAction mappedAction = null;
            if (value != null) {
                for (RemoteAction action : RemoteAction.values()) {
                    if (action.key.equals(value)) {
                        mappedAction = action;
                        break;
                    }
                }
            }

            if (mappedAction == null) {
                continue;
            }

            RemoteKey boundKey = null;
            for (Map.Entry<RemoteKey, RemoteAction> entry : result.entrySet()) {
                if (entry.getValue() == mappedAction) {
                    boundKey = entry.getKey();
                    break;
                }
            }

            if (boundKey == key) {
                continue;
            }

            RemoteAction previousAction = result.get(key);
            if (boundKey != null) {
                if (previousAction != null) {
                    result.put(boundKey, previousAction);
                } else {
                    result.remove(boundKey);
                }
            }

            result.put(key, mappedAction);
        }

        return result;
    }

    /**
     * Each key is resolved on its own, with no swap, so the same action may sit on several keys.
     * Unbinding stores NONE instead of removing the entry, so every KeyId keeps a value.
     */
    public static synchronized EnumMap<KeyId, VodAction> loadVodActions(Context context) {
        EnumMap<KeyId, VodAction> result = new EnumMap<>(KeyId.class);
        result.putAll(defaultVodActions);
        if (!isEnabled(context)) return result;

        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        for (KeyId keyId : KeyId.values()) {
            String value = prefs.getString(PREFIX_VOD + keyId.key, null);
            if (NONE_VALUE.equals(value)) {
                // Both "__none__" and "none", which is VodAction.NONE's own key and is matched by
                // the search below, end up as NONE.
                result.put(keyId, VodAction.NONE);
            } else {
                VodAction mappedAction = null;
                if (value != null) {
                    for (VodAction action : VodAction.values()) {
                        if (action.key.equals(value)) {
                            mappedAction = action;
                            break;
                        }
                    }
                }

                // A missing or unknown value leaves the default copied in by putAll.
                if (mappedAction != null) {
                    result.put(keyId, mappedAction);
                } else if (!result.containsKey(keyId)) {
                    result.put(keyId, VodAction.NONE);
                }
            }
        }

        return result;
    }

    /**
     * Customisation applies only when PremiumManager reports isSupported. Any exception while
     * reading it, including from getInstance, yields false, and then every load method returns its
     * defaults.
     */
    public static boolean isEnabled(Context context) {
        try {
            PremiumManager premiumManager = PremiumManager.getInstance(context.getApplicationContext());
            return premiumManager.isSupported();
        } catch (Exception e) {
            return false;
        }
    }

    // Writes the default mappings into the preferences.
    public static synchronized void saveMappings(Context context) {
        // All four helpers share one editor, and a single apply writes their entries together,
        // asynchronously. Every stored value then names the action its key already has by default,
        // so a later load hits the "already on this button" case and returns the defaults.
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        saveColorActions(editor);
        saveEpgColorActions(editor);
        savePlayerActions(editor);
        saveVodActions(editor);
        editor.apply();
    }

    /**
     * Writes from the static defaults, not from a loaded map. A missing default becomes
     * "__none__". The caller must apply or commit the editor.
     */
    public static void saveColorActions(SharedPreferences.Editor editor) {
        for (ColorButton button : ColorButton.values()) {
            RemoteAction action = defaultColorActions.get(button);
            editor.putString(PREFIX_BUTTON + button.key, action != null ? action.key : NONE_VALUE);
        }
    }

    public static void saveEpgColorActions(SharedPreferences.Editor editor) {
        for (ColorButton button : ColorButton.values()) {
            EpgAction action = defaultEpgColorActions.get(button);
            editor.putString(PREFIX_EPG_BUTTON + button.key, action != null ? action.key : NONE_VALUE);
        }
    }

    /**
     * The same as saveColorActions for player keys, with an explicit branch instead of a
     * conditional expression.
     */
    public static void savePlayerActions(SharedPreferences.Editor editor) {
        for (RemoteKey key : RemoteKey.values()) {
            RemoteAction action = defaultKeyActions.get(key);
            if (action != null) {
                editor.putString(PREFIX_PLAYER + key.key, action.key);
            } else {
                editor.putString(PREFIX_PLAYER + key.key, NONE_VALUE);
            }
        }
    }

    /**
     * A missing VOD default is written as NONE's key "none", not "__none__". Both load back as
     * NONE.
     */
    public static void saveVodActions(SharedPreferences.Editor editor) {
        for (KeyId keyId : KeyId.values()) {
            VodAction action = defaultVodActions.get(keyId);
            if (action == null) action = VodAction.NONE;
            editor.putString(PREFIX_VOD + keyId.key, action.key);
        }
    }

}
