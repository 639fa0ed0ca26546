/*
 * Recognises and reads SMB connection settings kept in a flat preferences map. isSmbKey decides
 * which keys FilteredSharedPreferences leaves out of getAll. readConfig turns the values stored
 * under one key prefix into an SmbConfig.
 */
package app.recording;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

public abstract class SmbSettingsKeys {
    /**
     * The five setting names serve both as top-level keys and as suffixes of saved_share_ keys.
     */
    public static final List settingKeys = CollectionsKt.listOf("address", "username", "password", "enabled", "decode_path");

    /**
     * Examples: address gives true; saved_share_office_password gives true because it ends in
     * _password; saved_share_office gives false; theme gives false. Matching is case-sensitive.
     */
    public static final boolean isSmbKey(String key) {
        List list = settingKeys;
        if (list.contains(key)) {
            return true;
        }
        if (!StringsKt.startsWith(key, "saved_share_", false)) {
            return false;
        }
        Iterable keys = list;
        if ((keys instanceof Collection) && ((Collection) keys).isEmpty()) {
            return false;
        }
        Iterator it = keys.iterator();
        while (it.hasNext()) {
            String name = (String) it.next();
            if (StringsKt.endsWith(key, "_" + name, false)) {
                return true;
            }
        }
        return false;
    }

    // Reads the SMB settings stored under the given key prefix; null when the address is missing or invalid.
    public static SmbConfig readConfig(String prefix, Map values) {
        Object rawAddress = values.get(prefix + "address");
        String address = rawAddress instanceof String ? (String) rawAddress : null;
        // Missing or non-string credentials fall back to an empty string, and missing or
        // non-boolean flags fall back to false, so only the address can make the result null.
        if (address != null) {
            String normalized = SettingsStore.normalizeAddress(address);
            if (normalized != null) {
                Object username = values.get(prefix + "username");
                Object password = values.get(prefix + "password");
                Object enabled = values.get(prefix + "enabled");
                Object decodePath = values.get(prefix + "decode_path");
                return new SmbConfig(normalized,
                        username instanceof String ? (String) username : "",
                        password instanceof String ? (String) password : "",
                        enabled instanceof Boolean ? (Boolean) enabled : false,
                        decodePath instanceof Boolean ? (Boolean) decodePath : false);
            }
        }
        return null;
    }
}
