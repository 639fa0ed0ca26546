/*
 * Builds three int arrays, one for each of FocusTargetKind, ChannelTab and LibrarySection, once
 * during class initialization, each sized to that enum's constant count. Each array maps index i
 * to i+1, so a switch can branch on small case labels. Code reading the public fields sees the
 * filled tables once the class has initialized.
 */
package app.callbacks;

import mywave.FocusTargetKind;

/** Ordinal lookup tables for switches over enums. */
public abstract class EnumSwitchMappings { public static final int[] $EnumSwitchMapping$0;
   public static final int[] $EnumSwitchMapping$1;
   public static final int[] $EnumSwitchMapping$2;
   static {
      // The length follows the enum's constant count at run time. Any slot past index 8 keeps
      // Java's default 0, so for an enum of 11 constants, indices 9 and 10 read 0.
      int[] statusMapping = new int[FocusTargetKind.values().length];
      // Fixed indices assume FocusTargetKind has at least nine constants. A shorter enum throws
      // ArrayIndexOutOfBoundsException during class initialization, and the NoSuchFieldError
      // handlers do not catch it.
      try { FocusTargetKind status = FocusTargetKind.NONE; statusMapping[0] = 1; } catch (NoSuchFieldError e) {}
      try { FocusTargetKind status = FocusTargetKind.NONE; statusMapping[1] = 2; } catch (NoSuchFieldError e) {}
      try { FocusTargetKind status = FocusTargetKind.NONE; statusMapping[2] = 3; } catch (NoSuchFieldError e) {}
      try { FocusTargetKind status = FocusTargetKind.NONE; statusMapping[3] = 4; } catch (NoSuchFieldError e) {}
      try { FocusTargetKind status = FocusTargetKind.NONE; statusMapping[4] = 5; } catch (NoSuchFieldError e) {}
      try { FocusTargetKind status = FocusTargetKind.NONE; statusMapping[5] = 6; } catch (NoSuchFieldError e) {}
      try { FocusTargetKind status = FocusTargetKind.NONE; statusMapping[6] = 7; } catch (NoSuchFieldError e) {}
      try { FocusTargetKind status = FocusTargetKind.NONE; statusMapping[7] = 8; } catch (NoSuchFieldError e) {}
      try { FocusTargetKind status = FocusTargetKind.NONE; statusMapping[8] = 9; } catch (NoSuchFieldError e) {}
      // Assigned only after every write, so the final field is set exactly once to the complete
      // table.
      $EnumSwitchMapping$0 = statusMapping;
      // ChannelTab must have at least six constants for these indices.
      int[] categoryMapping = new int[ChannelTab.values().length];
      // Same pattern: indices 0 to 5 map to 1 to 6; for example, index 3 yields case label 4.
      try { ChannelTab category = ChannelTab.FAVORITES; categoryMapping[0] = 1; } catch (NoSuchFieldError e) {}
      try { ChannelTab category = ChannelTab.FAVORITES; categoryMapping[1] = 2; } catch (NoSuchFieldError e) {}
      try { ChannelTab category = ChannelTab.FAVORITES; categoryMapping[2] = 3; } catch (NoSuchFieldError e) {}
      try { ChannelTab category = ChannelTab.FAVORITES; categoryMapping[3] = 4; } catch (NoSuchFieldError e) {}
      try { ChannelTab category = ChannelTab.FAVORITES; categoryMapping[4] = 5; } catch (NoSuchFieldError e) {}
      try { ChannelTab category = ChannelTab.FAVORITES; categoryMapping[5] = 6; } catch (NoSuchFieldError e) {}
      $EnumSwitchMapping$1 = categoryMapping;
      // LibrarySection must have at least five constants for these indices.
      int[] modeMapping = new int[LibrarySection.values().length];
      // These tries touch no enum constant, so nothing in them can raise NoSuchFieldError; only an
      // index past the array's end can fail here.
      try { modeMapping[0] = 1; } catch (NoSuchFieldError e) {}
      try { modeMapping[1] = 2; } catch (NoSuchFieldError e) {}
      try { modeMapping[2] = 3; } catch (NoSuchFieldError e) {}
      try { modeMapping[3] = 4; } catch (NoSuchFieldError e) {}
      try { modeMapping[4] = 5; } catch (NoSuchFieldError e) {}
      $EnumSwitchMapping$2 = modeMapping;
   }
}
