/*
 * Holds the state of the OpenSubtitles settings screen as LiveData and loads the language list and
 * download quota from the subtitle repository. refreshStatus and login both launch an IO coroutine
 * that runs loadLanguages and then loadQuota in order; login first checks the API key flag and
 * premium status and posts a message resource id if either fails. Each loader skips a non-forced
 * call made within 15 s of its previous request, and it also skips the call while another fetch of
 * the same kind is running. Results arrive off the main thread, so they are published with
 * postValue.
 */
package com.albevo.wave_iptv.opensubtitles.ui

import android.app.Application
import android.os.SystemClock
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SingleEventMediator
import androidx.lifecycle.viewModelScope
import account.PremiumManager
import app.http2.SubtitleServiceHolder
import app.media.model.OpenSubtitlesLanguage
import app.media.model.OpenSubtitlesQuota
import app.query.AppProvider
import com.albevo.wavetvplayer.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.util.concurrent.atomic.AtomicBoolean

class OpenSubtitlesSettingsViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Times from elapsedRealtime in ms; 0 lets the next call through at once. They are volatile
     * because IO coroutines write them.
     */
    @Volatile private var lastSubtitleRequestTime = 0L
    @Volatile private var lastQuotaRequestTime = 0L
    private val minRequestIntervalMs = 15_000L

    /**
     * Throws ClassCastException if the application provider is not a SubtitleServiceHolder.
     */
    val repository = (AppProvider.fromApplication(application) as SubtitleServiceHolder).channels.get()
    val preferences = PremiumManager.getInstance(application)

    val apiKeyConfigured = MutableLiveData("YOUR_OPENSUBTITLES_API_KEY".isNotBlank())
    val premiumActive = MutableLiveData(isPremium())
    val loggingIn = MutableLiveData(false)
    val autoDownloadEnabled = MutableLiveData(true)

    val subtitleResults = MutableLiveData<Any>()
    val selectedSubtitle = MutableLiveData<Any?>(null)
    val downloadState = MutableLiveData<Any?>(null)

    val languages = MutableLiveData<List<OpenSubtitlesLanguage>>(emptyList())
    val quota = MutableLiveData<OpenSubtitlesQuota?>(null)
    val downloading = MutableLiveData(false)
    val message = SingleEventMediator<Int?>(1)

    private val loadingSubtitles = AtomicBoolean(false)
    private val loadingLanguages = AtomicBoolean(false)

    /**
     * Any exception from the premium check counts as not premium.
     */
    fun isPremium(): Boolean = try {
        preferences.isPremiumActive()
    } catch (e: Exception) {
        false
    }

    fun refreshStatus() {
        apiKeyConfigured.setValue("YOUR_OPENSUBTITLES_API_KEY".isNotBlank())
        premiumActive.setValue(isPremium())
        viewModelScope.launch(Dispatchers.IO) {
            loadLanguages(force = false)
            loadQuota(force = false)
        }
    }

    fun login(forceLogin: Boolean) {
        if (!(apiKeyConfigured.value ?: false)) {
            message.postValue(R.string.opensubtitles_api_key_missing)
            loggingIn.postValue(false)
            return
        }
        if (!isPremium()) {
            message.postValue(R.string.opensubtitles_premium_required)
            loggingIn.postValue(false)
            return
        }
        viewModelScope.launch(Dispatchers.IO) {
            loadLanguages(force = forceLogin)
            loadQuota(force = forceLogin)
        }
    }

    suspend fun loadLanguages(force: Boolean) {
        val now = SystemClock.elapsedRealtime()
        // Example: last request at 100000 ms, now 110000 ms, so the gap of 10000 is below 15000
        // and the call returns unless forced.
        if (!force && now - lastSubtitleRequestTime < minRequestIntervalMs) return
        lastSubtitleRequestTime = now
        // The timestamp advances even when this call then finds a fetch in flight and returns.
        if (!loadingLanguages.compareAndSet(false, true)) return
        try {
            repository.fetchLanguages()
                .onSuccess { list -> languages.postValue(list) }
                .onFailure { lastSubtitleRequestTime = 0L }
        } finally {
            loadingLanguages.set(false)
        }
    }

    suspend fun loadQuota(force: Boolean) {
        val now = SystemClock.elapsedRealtime()
        if (!force && now - lastQuotaRequestTime < minRequestIntervalMs) return
        lastQuotaRequestTime = now
        // The quota fetch is guarded by loadingSubtitles, separate from the languages flag, so
        // both fetches can run at the same time.
        if (!loadingSubtitles.compareAndSet(false, true)) return
        try {
            repository.fetchDownloadQuota()
                .onSuccess { value -> quota.postValue(value) }
                .onFailure { quota.postValue(null) }
        } finally {
            loadingSubtitles.set(false)
        }
    }

}
