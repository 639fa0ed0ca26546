package app.callbacks;

/** Ordinal lookup tables for switches over enums. */
public abstract class EnumSwitchMappings { public static final int[] $EnumSwitchMapping$0;
   public static final int[] $EnumSwitchMapping$1;
   public static final int[] $EnumSwitchMapping$2;
   static {
      // Each array is sized by the enum's value count and indexed by ordinal. Entries start at 1,
      // so 0 marks an ordinal with no mapping.
      int[] statusMapping = new int[ItemStatus.values().length];
      // Fixed indices assume ItemStatus has at least nine constants. A shorter enum throws
      // ArrayIndexOutOfBoundsException during class initialization, and the NoSuchFieldError
      // handlers do not catch it.
      try { ItemStatus status = ItemStatus.NONE; statusMapping[0] = 1; } catch (NoSuchFieldError e) {}
      try { ItemStatus status = ItemStatus.NONE; statusMapping[1] = 2; } catch (NoSuchFieldError e) {}
      try { ItemStatus status = ItemStatus.NONE; statusMapping[2] = 3; } catch (NoSuchFieldError e) {}
      try { ItemStatus status = ItemStatus.NONE; statusMapping[3] = 4; } catch (NoSuchFieldError e) {}
      try { ItemStatus status = ItemStatus.NONE; statusMapping[4] = 5; } catch (NoSuchFieldError e) {}
      try { ItemStatus status = ItemStatus.NONE; statusMapping[5] = 6; } catch (NoSuchFieldError e) {}
      try { ItemStatus status = ItemStatus.NONE; statusMapping[6] = 7; } catch (NoSuchFieldError e) {}
      try { ItemStatus status = ItemStatus.NONE; statusMapping[7] = 8; } catch (NoSuchFieldError e) {}
      try { ItemStatus status = ItemStatus.NONE; statusMapping[8] = 9; } catch (NoSuchFieldError e) {}
      $EnumSwitchMapping$0 = statusMapping;
      // ContentCategory must have at least six constants for these indices.
      int[] categoryMapping = new int[ContentCategory.values().length];
      try { ContentCategory category = ContentCategory.FAVORITES; categoryMapping[0] = 1; } catch (NoSuchFieldError e) {}
      try { ContentCategory category = ContentCategory.FAVORITES; categoryMapping[1] = 2; } catch (NoSuchFieldError e) {}
      try { ContentCategory category = ContentCategory.FAVORITES; categoryMapping[2] = 3; } catch (NoSuchFieldError e) {}
      try { ContentCategory category = ContentCategory.FAVORITES; categoryMapping[3] = 4; } catch (NoSuchFieldError e) {}
      try { ContentCategory category = ContentCategory.FAVORITES; categoryMapping[4] = 5; } catch (NoSuchFieldError e) {}
      try { ContentCategory category = ContentCategory.FAVORITES; categoryMapping[5] = 6; } catch (NoSuchFieldError e) {}
      $EnumSwitchMapping$1 = categoryMapping;
      // ViewMode must have at least five constants for these indices.
      int[] modeMapping = new int[ViewMode.values().length];
      try { modeMapping[0] = 1; } catch (NoSuchFieldError e) {}
      try { modeMapping[1] = 2; } catch (NoSuchFieldError e) {}
      try { modeMapping[2] = 3; } catch (NoSuchFieldError e) {}
      try { modeMapping[3] = 4; } catch (NoSuchFieldError e) {}
      try { modeMapping[4] = 5; } catch (NoSuchFieldError e) {}
      $EnumSwitchMapping$2 = modeMapping;
   }
}
