package sync

import account.Profile
import org.json.JSONObject

/** Keeps a profile's account settings as the sync service returns them. */
interface SettingsStore {
    fun applySettings(profile: Profile, settings: JSONObject)
}
