/*
 * Mutable request options; enabled starts true and every other field keeps its Java default.
 */
package app.sync3;

public final class RequestSettings {
	public boolean enabled;
	public String epgUrl;
	public int retries;
	public String url;
	public String username;
	public String password;
	public long timeout;
	public String userAgent;

	public RequestSettings() {
		enabled = true;
	}
}
