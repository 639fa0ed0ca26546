/*
 * Builds two int tables that turn an enum ordinal into a small case number, one for SportsTab and
 * one for BrowseLayout.
 */
package app.sports;

import sportsdata.SportsTab;

/**
 * Switch tables mapping enum ordinals to case numbers.
 */
public abstract class SportEnumMappings {
    public static final int[] $EnumSwitchMapping$0;
    public static final int[] $EnumSwitchMapping$1;

    static {
        // Slot i gets case i+1, and each store is guarded so a NoSuchFieldError leaves that slot
        // at its default 0.
        int[] tabMapping = new int[SportsTab.values().length];
        try {
            SportsTab tab = SportsTab.FOR_ME;
            tabMapping[0] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            SportsTab tab = SportsTab.FOR_ME;
            tabMapping[1] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            SportsTab tab = SportsTab.FOR_ME;
            tabMapping[2] = 3;
        } catch (NoSuchFieldError e) {}
        $EnumSwitchMapping$0 = tabMapping;
        int[] layoutMapping = new int[BrowseLayout.values().length];
        try {
            BrowseLayoutCompanion companion = BrowseLayout.Companion;
            layoutMapping[0] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            BrowseLayoutCompanion companion = BrowseLayout.Companion;
            layoutMapping[1] = 2;
        } catch (NoSuchFieldError e) {}
        $EnumSwitchMapping$1 = layoutMapping;
    }
}
