/*
 * Callback that receives a chosen PreferenceChoice through its single handle method.
 */
package app.epg3;

public interface ResultCallback {
	void handle(
			PreferenceChoice option);
}
