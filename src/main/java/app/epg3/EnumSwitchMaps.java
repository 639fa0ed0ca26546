/*
 * Builds sixteen lookup tables, each mapping an enum constant's ordinal to a small case number, so
 * that switch statements can branch on a plain int. All tables are filled once, in the static
 * initializer, when the class is first initialized, and each public final field gets its finished
 * array right after that array is built. Slots that are never set stay at zero, the default for a
 * new int array, so a constant without an entry matches no case label. Several tables take their
 * length from ActionCodes.values with different arguments rather than from an enum's own values().
 */
package app.epg3;

import lastSession.ActionCodes;
import guide.AiringTime;
import model.ItemKind;
import app.callbacks.BadgeType;
import status.Availability;
import app.recording.PlaybackState;

/**
 * Declared abstract, so it cannot be instantiated directly; it carries only static tables.
 */
public abstract class EnumSwitchMaps {
    /**
     * Each table is indexed by ordinal and holds that constant's case number, or zero for none;
     * the number after the last $ matches the mapN local that fills it.
     */
    public static final int[] $EnumSwitchMapping$0;
    public static final int[] $EnumSwitchMapping$1;
    public static final int[] $EnumSwitchMapping$2;
    public static final int[] $EnumSwitchMapping$3;
    public static final int[] $EnumSwitchMapping$4;
    public static final int[] $EnumSwitchMapping$5;
    public static final int[] $EnumSwitchMapping$6;
    public static final int[] $EnumSwitchMapping$7;
    public static final int[] $EnumSwitchMapping$8;
    public static final int[] $EnumSwitchMapping$9;
    public static final int[] $EnumSwitchMapping$10;
    public static final int[] $EnumSwitchMapping$11;
    public static final int[] $EnumSwitchMapping$12;
    public static final int[] $EnumSwitchMapping$13;
    public static final int[] $EnumSwitchMapping$14;
    public static final int[] $EnumSwitchMapping$15;

    // Ordinal-to-case tables used by switch statements over these enums.
    static {
        int[] map0 = new int[CornerPosition.values().length];
        try {
            // The index is a fixed literal, not a call to ordinal(), so each table stays correct
            // only while the enum keeps its declared constant order.
            map0[0] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            // Because the constant is read inside the try, a NoSuchFieldError for a constant
            // missing at runtime is caught, and class initialization goes on with that slot left
            // at zero.
            CornerPosition position = CornerPosition.TOP_START;
            map0[1] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            CornerPosition position = CornerPosition.TOP_START;
            map0[2] = 3;
        } catch (NoSuchFieldError e) {
        }
        $EnumSwitchMapping$0 = map0;
        // DisplayMode must have at least three constants, or the write to index 2 throws an
        // ArrayIndexOutOfBoundsException that the catch does not handle.
        int[] map1 = new int[DisplayMode.values().length];
        try {
            map1[0] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            DisplayMode mode = DisplayMode.INTEGRATED_FULLSCREEN;
            map1[1] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            DisplayMode mode = DisplayMode.INTEGRATED_FULLSCREEN;
            map1[2] = 3;
        } catch (NoSuchFieldError e) {
        }
        $EnumSwitchMapping$1 = map1;
        // The length comes from ActionCodes.values(4). The slots set below must stay within it. An
        // out-of-range index throws ArrayIndexOutOfBoundsException, which is not caught, since
        // only NoSuchFieldError is.
        int[] map2 = new int[ActionCodes.values(4).length];
        try {
            map2[0] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            map2[1] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            map2[2] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            map2[3] = 4;
        } catch (NoSuchFieldError e) {
        }
        $EnumSwitchMapping$2 = map2;
        // Here the case numbers do not follow the ordinals: ordinal 6 gets case 1, 4 gets 2 and 5
        // gets 3, while ordinals 0 to 3 stay zero. Availability needs at least seven constants for
        // index 6 to fit.
        int[] map3 = new int[Availability.values().length];
        try {
            map3[6] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            Availability availability = Availability.UNAVAILABLE;
            map3[4] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            Availability availability = Availability.UNAVAILABLE;
            map3[5] = 3;
        } catch (NoSuchFieldError e) {
        }
        $EnumSwitchMapping$3 = map3;
        // Ordinal 1 gets case 1 and ordinal 0 gets case 2, so the case is not simply ordinal plus
        // one; ordinals 2 and 3 get 3 and 4, and AiringTime needs four constants.
        int[] map4 = new int[AiringTime.values().length];
        try {
            map4[1] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            AiringTime airingTime = AiringTime.PAST;
            map4[0] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            AiringTime airingTime = AiringTime.PAST;
            map4[2] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            AiringTime airingTime = AiringTime.PAST;
            map4[3] = 4;
        } catch (NoSuchFieldError e) {
        }
        $EnumSwitchMapping$4 = map4;
        // Only the first two slots get cases, 1 and 2, so ActionCodes.values(2) must return at
        // least two entries.
        int[] map5 = new int[ActionCodes.values(2).length];
        try {
            map5[0] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            map5[1] = 2;
        } catch (NoSuchFieldError e) {
        }
        $EnumSwitchMapping$5 = map5;
        // Ordinal 0 gets case 1 and ordinals 2 to 5 get cases 2 to 5, so BadgeType needs at least
        // six constants.
        int[] map6 = new int[BadgeType.values().length];
        try {
            map6[0] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            BadgeType action = BadgeType.ACTION_CREATE_RECORDING;
            map6[2] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            BadgeType action = BadgeType.ACTION_CREATE_RECORDING;
            map6[3] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            BadgeType action = BadgeType.ACTION_CREATE_RECORDING;
            map6[4] = 4;
        } catch (NoSuchFieldError e) {
        }
        try {
            BadgeType action = BadgeType.ACTION_CREATE_RECORDING;
            map6[5] = 5;
        } catch (NoSuchFieldError e) {
        }
        try {
            BadgeType action = BadgeType.ACTION_CREATE_RECORDING;
            // Ordinal 1 gets the highest case, 6, though it is the second constant.
            map6[1] = 6;
        } catch (NoSuchFieldError e) {
        }
        $EnumSwitchMapping$6 = map6;
        // Same length source as map2, but the order differs: ordinals 1, 2 and 3 get cases 1, 2
        // and 3, and ordinal 0 gets case 4.
        int[] map7 = new int[ActionCodes.values(4).length];
        try {
            map7[1] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            map7[2] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            map7[3] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            map7[0] = 4;
        } catch (NoSuchFieldError e) {
        }
        $EnumSwitchMapping$7 = map7;
        // Only ordinals 2 and 3 are set, to 1 and 2; ordinals 0, 1 and any beyond 3 stay zero and
        // match no case.
        int[] map8 = new int[ActionCodes.values(7).length];
        try {
            map8[2] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            map8[3] = 2;
        } catch (NoSuchFieldError e) {
        }
        $EnumSwitchMapping$8 = map8;
        // Ordinals 0 to 3 get cases 1 to 4, so PlaybackState needs at least four constants.
        int[] map9 = new int[PlaybackState.values().length];
        try {
            map9[0] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            PlaybackState state = PlaybackState.IDLE;
            map9[1] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            PlaybackState state = PlaybackState.IDLE;
            map9[2] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            PlaybackState state = PlaybackState.IDLE;
            map9[3] = 4;
        } catch (NoSuchFieldError e) {
        }
        $EnumSwitchMapping$9 = map9;
        int[] map10 = new int[ContentSource.values().length];
        try {
            map10[0] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            ContentSource source = ContentSource.EPG;
            map10[1] = 2;
        } catch (NoSuchFieldError e) {
        }
        $EnumSwitchMapping$10 = map10;
        // Ordinals 2 and 3 are swapped: ordinal 3 gets case 3 and ordinal 2 gets case 4.
        int[] map11 = new int[ItemKind.values().length];
        try {
            map11[0] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            map11[1] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            map11[3] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            map11[2] = 4;
        } catch (NoSuchFieldError e) {
        }
        $EnumSwitchMapping$11 = map11;
        int[] map12 = new int[DisplayPolicy.values().length];
        try {
            map12[0] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            DisplayPolicy policy = DisplayPolicy.ALWAYS;
            map12[1] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            DisplayPolicy policy = DisplayPolicy.ALWAYS;
            map12[2] = 3;
        } catch (NoSuchFieldError e) {
        }
        $EnumSwitchMapping$12 = map12;
        // All four slots are reordered: ordinal 2 gets case 1, 1 gets 2, 3 gets 3 and 0 gets 4.
        int[] map13 = new int[GroupType.values().length];
        try {
            map13[2] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            GroupType groupType = GroupType.STANDARD_GROUP;
            map13[1] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            GroupType groupType = GroupType.STANDARD_GROUP;
            map13[3] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            GroupType groupType = GroupType.STANDARD_GROUP;
            map13[0] = 4;
        } catch (NoSuchFieldError e) {
        }
        $EnumSwitchMapping$13 = map13;
        int[] map14 = new int[ConflictPolicy.values().length];
        try {
            map14[0] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            ConflictPolicy policy = ConflictPolicy.IGNORE;
            map14[1] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            ConflictPolicy policy = ConflictPolicy.IGNORE;
            map14[2] = 3;
        } catch (NoSuchFieldError e) {
        }
        $EnumSwitchMapping$14 = map14;
        // Ordinals 1 to 3 get cases 1 to 3 and ordinal 0 stays zero, so a constant at ordinal 0
        // falls through every case.
        int[] map15 = new int[ActionCodes.values(5).length];
        try {
            map15[1] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            map15[2] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            map15[3] = 3;
        } catch (NoSuchFieldError e) {
        }
        $EnumSwitchMapping$15 = map15;
    }
}
