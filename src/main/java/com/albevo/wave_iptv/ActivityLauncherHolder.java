package com.albevo.wave_iptv;

/** The type of the settings screen's unusedHolderPlaceholder field, which stays null. */
public final class ActivityLauncherHolder {
}
