package views;

/** Told when the switcher view asks to switch. */
public interface AppVersion {
    void onSwitchRequested();
}
