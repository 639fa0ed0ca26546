package app.switcher;

/** Told when a switch is asked for (MyWaveCallbacks.onSwitch). */
public interface SwitchListener {
    void onSwitch();
}
