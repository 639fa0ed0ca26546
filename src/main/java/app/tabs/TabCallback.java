package app.tabs;

/**
 * Receives a single tab of type b_2.
 */
public interface TabCallback {
	void accept(com.google.android.material.tabs.b_2 tab);
}
