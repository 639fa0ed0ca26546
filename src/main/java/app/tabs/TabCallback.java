package app.tabs;

/**
 * Receives a single tab of type TabLayout.Tab.
 */
public interface TabCallback {
	void accept(com.google.android.material.tabs.TabLayout.Tab tab);
}
