/*
 * Describes one playlist source, which parse sets to m3u, xtream or stalker, and builds it from a
 * loosely shaped JSON object. parse reads each field from top-level keys, falling back to nested
 * xtream or stalker objects or to cached values. It collects up to four normalized, distinct
 * server URLs and turns empty strings into null. It keeps the result only if isUsable finds the
 * fields that its type needs.
 */
package app.sync3;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import app.core.PlaylistUtils;

public final class SourceConfig {
	public final String m3uUrl;
	public final String epgUrl;
	public final String username;
	public final String password;
	public final String portalUrl;
	public final String macAddress;
	public final String portalUsername;
	public final String portalPassword;
	public final String serialNumber;
	public final String deviceId;
	public final boolean sendDeviceId;
	public final String sourceType;
	public final String name;
	public final String serverUrl;
	/**
	 * Holds whatever list the constructor receives; parse passes an unmodifiable list of at most
	 * four URLs.
	 */
	public final List serverUrls;

	public SourceConfig(String sourceType, String name, String m3uUrl, String serverUrl,
			List serverUrls, String username, String password, String epgUrl,
			String portalUrl, String macAddress, String portalUsername,
			String portalPassword, String serialNumber, String deviceId,
			boolean sendDeviceId) {
		this.sourceType = sourceType;
		this.name = name;
		this.m3uUrl = m3uUrl;
		this.serverUrl = serverUrl;
		this.serverUrls = serverUrls;
		this.username = username;
		this.password = password;
		this.epgUrl = epgUrl;
		this.portalUrl = portalUrl;
		this.macAddress = macAddress;
		this.portalUsername = portalUsername;
		this.portalPassword = portalPassword;
		this.serialNumber = serialNumber;
		this.deviceId = deviceId;
		this.sendDeviceId = sendDeviceId;
	}

	public static SourceConfig parse(JSONObject json, String cachedSourceType, String cachedName) {
		if (json == null) {
			return null;
		}
		// An empty sourceType in the JSON falls back to cachedSourceType before normalizing.
		String sourceType = normalizeSourceType(
				EntitlementClient.toTrimmedString(json.opt("sourceType")),
				EntitlementClient.toTrimmedString(cachedSourceType));
		String name = EntitlementClient.toTrimmedString(json.opt("name"));
		if (TextUtils.isEmpty(name)) {
			name = EntitlementClient.toTrimmedString(cachedName);
		}
		String m3uUrl = EntitlementClient.toTrimmedString(json.opt("m3uUrl"));
		if (TextUtils.isEmpty(m3uUrl)) {
			// The url key is read only when m3uUrl is missing or empty.
			m3uUrl = EntitlementClient.toTrimmedString(json.opt("url"));
		}
		JSONObject xtream = json.optJSONObject("xtream");
		String serverUrl = EntitlementClient.toTrimmedString(json.opt("serverUrl"));
		if (TextUtils.isEmpty(serverUrl) && xtream != null) {
			serverUrl = EntitlementClient.toTrimmedString(xtream.opt("serverUrl"));
		}
		// Order sets priority: serverUrl first, then the top-level and xtream serverUrls, then
		// both fallbackServerUrls lists. Example: serverUrl a, serverUrls [a, b] and
		// fallbackServerUrls [c, d, e] yield [a, b, c, d]; the repeated a and the fifth URL e are
		// dropped.
		ArrayList serverUrls = new ArrayList();
		addServerUrl(serverUrl, serverUrls);
		addServerUrls(serverUrls, json.optJSONArray("serverUrls"));
		addServerUrls(serverUrls, xtream != null ? xtream.optJSONArray("serverUrls") : null);
		addServerUrls(serverUrls, json.optJSONArray("fallbackServerUrls"));
		addServerUrls(serverUrls, xtream != null ? xtream.optJSONArray("fallbackServerUrls") : null);
		List serverUrlList = Collections.unmodifiableList(serverUrls);
		// serverUrl becomes the first normalized entry. When no entry survived normalization, it
		// keeps the value read from the JSON.
		if (!serverUrlList.isEmpty()) {
			serverUrl = (String) serverUrlList.get(0);
		}
		String username = EntitlementClient.toTrimmedString(json.opt("username"));
		if (TextUtils.isEmpty(username) && xtream != null) {
			username = EntitlementClient.toTrimmedString(xtream.opt("username"));
		}
		String password = EntitlementClient.toTrimmedString(json.opt("password"));
		if (TextUtils.isEmpty(password) && xtream != null) {
			password = EntitlementClient.toTrimmedString(xtream.opt("password"));
		}
		String epgUrl = EntitlementClient.toTrimmedString(json.opt("epgUrl"));
		JSONObject stalker = json.optJSONObject("stalker");
		String portalUrl = readStalkerField(stalker, json, "portalUrl");
		String macAddress = readStalkerField(stalker, json, "macAddress");
		String portalUsername = readStalkerField(stalker, json, "portalUsername");
		String portalPassword = readStalkerField(stalker, json, "portalPassword");
		String serialNumber = readStalkerField(stalker, json, "serialNumber");
		String deviceId = readStalkerField(stalker, json, "deviceId");
		// A stalker object's own sendDeviceId wins when that key is present; otherwise the
		// top-level value is used, defaulting to true.
		boolean sendDeviceId = stalker != null && stalker.has("sendDeviceId")
				? stalker.optBoolean("sendDeviceId", true)
				: json.optBoolean("sendDeviceId", true);
		SourceConfig config = new SourceConfig(
				sourceType,
				name,
				TextUtils.isEmpty(m3uUrl) ? null : m3uUrl,
				TextUtils.isEmpty(serverUrl) ? null : serverUrl,
				serverUrlList,
				TextUtils.isEmpty(username) ? null : username,
				TextUtils.isEmpty(password) ? null : password,
				TextUtils.isEmpty(epgUrl) ? null : epgUrl,
				TextUtils.isEmpty(portalUrl) ? null : portalUrl,
				TextUtils.isEmpty(macAddress) ? null : macAddress,
				TextUtils.isEmpty(portalUsername) ? null : portalUsername,
				TextUtils.isEmpty(portalPassword) ? null : portalPassword,
				TextUtils.isEmpty(serialNumber) ? null : serialNumber,
				TextUtils.isEmpty(deviceId) ? null : deviceId,
				sendDeviceId);
		// A config that lacks what its type needs becomes null, the same result as a null json.
		return config.isUsable() ? config : null;
	}

	public final boolean isUsable() {
		// Each type checks only its own fields: xtream needs a server URL and both credentials,
		// stalker needs a portal URL and MAC address, and any other type needs m3uUrl.
		if ("xtream".equals(this.sourceType)) {
			return !TextUtils.isEmpty(this.serverUrl)
					&& !TextUtils.isEmpty(this.username)
					&& !TextUtils.isEmpty(this.password);
		}
		if ("stalker".equals(this.sourceType)) {
			return !TextUtils.isEmpty(this.portalUrl) && !TextUtils.isEmpty(this.macAddress);
		}
		return !TextUtils.isEmpty(this.m3uUrl);
	}

	public static void addServerUrl(String value, ArrayList serverUrls) {
		// The cap of four is checked before normalizing, so calls made once the list is full do
		// nothing.
		if (serverUrls.size() >= 4) {
			return;
		}
		String normalized = PlaylistUtils.normalizeServerUrl(value);
		// Values the normalizer rejects are skipped, and a URL that isSameUrl matches to one
		// already kept is not added twice.
		if (normalized == null) {
			return;
		}
		for (Object existing : serverUrls) {
			if (PlaylistUtils.isSameUrl((String) existing, normalized)) {
				return;
			}
		}
		serverUrls.add(normalized);
	}

	public static void addServerUrls(ArrayList serverUrls, JSONArray array) {
		if (array == null) {
			return;
		}
		// Stops reading once four URLs are kept, so the rest of a long array is never scanned.
		for (int index = 0; index < array.length() && serverUrls.size() < 4; index++) {
			addServerUrl(EntitlementClient.toTrimmedString(array.opt(index)), serverUrls);
		}
	}

	public static String readStalkerField(JSONObject stalker, JSONObject json, String key) {
		// Prefers the nested stalker object and falls back to the top-level key when the nested
		// value is missing or empty.
		String value = stalker != null ? EntitlementClient.toTrimmedString(stalker.opt(key)) : null;
		return TextUtils.isEmpty(value) ? EntitlementClient.toTrimmedString(json.opt(key)) : value;
	}

	public static String normalizeSourceType(String sourceType, String fallback) {
		// Examples: "Xtream Codes" gives xtream, "MAG" gives stalker, "ID" gives xtream, and null
		// with a null fallback gives m3u.
		String normalized = TextUtils.isEmpty(sourceType) ? fallback : sourceType;
		if (normalized == null) {
			return "m3u";
		}
		normalized = normalized.trim().toLowerCase(Locale.US);
		// Stalker is tested first, so a value such as "stalker-xtream" maps to stalker.
		if (normalized.contains("stalker")
				|| normalized.equals("mag")
				|| normalized.equals("stb")) {
			return "stalker";
		}
		if (normalized.contains("xtream")
				|| normalized.equals("id")
				|| normalized.equals("credentials")) {
			return "xtream";
		}
		return "m3u";
	}
}
