/*
 * Holds the Trakt connection state for the settings screen as LiveData and one-shot events. Slow
 * work runs in viewModelScope on the IO dispatcher. Each sign-in is tagged with pollId, the user
 * id, and with epoch, which cancelPolling and onCleared advance, so matchesSession can reject
 * replies from an older attempt or another profile. connect requests a device code and hands the
 * outcome to TraktErrorHandler. disconnect and syncNow set the busy flag and delegate to
 * TraktSyncSuspendLambda, and reportConnectError turns a failure's cause chain into a message on
 * connectError.
 */
package com.albevo.wave_iptv.trakt.ui

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.viewModelScope
import com.albevo.wavetvplayer.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject
import account.EntitlementClient
import app.core.AppUtils
import account.SessionManager
import trakt.sync.DeviceCode
import trakt.sync.TraktClient
import trakt.sync.TraktSyncManager
import trakt.sync.TraktHttpException
import trakt.ErrorSummary
import trakt.OAuthError
import trakt.OAuthUtils
import trakt.TraktErrorHandler
import trakt.TraktSyncSuspendLambda
import java.util.Locale

internal class TraktSettingsViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Its isEnabled check decides whether connect may request a device code at all.
     */
    val tokenStorage = TraktSyncManager(application)
    /**
     * Supplies activeUserId, which is used both to tag sessions and to check them.
     */
    val timeSource = SessionManager.getInstance(application)
    private val traktAuth = EntitlementClient.getInstance(application)
    /**
     * A generation counter. It can change only inside this class, and it is captured by connect
     * through its handler.
     */
    var epoch = 0L
        private set
    /**
     * The user id of the sign-in in progress, or -1 when there is none. Checks test for a value
     * above zero.
     */
    var pollId = -1L

    /**
     * Any exception from the token lookup counts as having no token.
     */
    fun hasValidToken(): Boolean {
        return try {
            traktAuth.hasTraktToken()
        } catch (_: Exception) {
            false
        }
    }

    /** Premium state for the Trakt import gate; any failure while asking reads as not premium. */
    fun isPremium(): Boolean = AppUtils.hasPremiumAccessSafe(getApplication<Application>())

    var lastSyncTime = Long.MIN_VALUE
    var lastPollTime = Long.MIN_VALUE

    /**
     * Evaluated once, on the thread that creates the model. refreshState keeps the value current
     * after that.
     */
    val isConnected  = MutableLiveData(hasValidToken())
    val statusText   = MutableLiveData<trakt.sync.TraktSettingsViewState?>()
    val syncing      = MutableLiveData(false)
    // Carries the device code the sign-in dialog shows (the fragment observes it with
    // TraktSettingsCallback's device-code branch).
    val username     = androidx.lifecycle.SingleEventMediator<DeviceCode?>(1)
    val errorMessage = androidx.lifecycle.SingleEventMediator<Int>(1)
    val connectError = androidx.lifecycle.SingleEventMediator<String>(1)
    val connecting   = androidx.lifecycle.SingleEventMediator<Boolean>(1)
    val syncStatus   = androidx.lifecycle.SingleEventMediator<Boolean>(1)
    val stopSignal   = androidx.lifecycle.SingleEventMediator<Boolean>(1)

    /**
     * Bumping the session and the epoch here makes any callback still pending fail matchesSession
     * once the model is gone.
     */
    override fun onCleared() {
        if (pollId > 0) TraktSyncManager.bumpSession(pollId)
        epoch++
    }

    /**
     * This uses setValue, so it must be called on the main thread. The busy flag is reset only
     * when a poll existed, but pollId, the epoch and the stop signal are always updated.
     */
    fun cancelPolling() {
        if (pollId > 0L) {
            TraktSyncManager.bumpSession(pollId)
            syncing.setValue(false)
        }
        pollId = -1L
        epoch++
        stopSignal.setValue(true)
    }

    /**
     * All three values must match. Example: connect for user 5 at epoch 2 builds a handler holding
     * (5, 2). If the profile switches to 7, or a cancel raises the epoch to 3, this returns false.
     */
    fun matchesSession(id: Long, epoch: Long): Boolean {
        return pollId == id && timeSource.activeUserId == id && this.epoch == epoch
    }

    fun refreshState() {
        val id = timeSource.activeUserId

        // A poll left over from another profile makes the shown state stale, so the connection
        // flag is rechecked and the status is cleared on the main thread.
        if (pollId > 0 && pollId != id) {
            viewModelScope.launch(Dispatchers.Main) {
                isConnected.setValue(hasValidToken())
                statusText.setValue(null)
            }
        }

        viewModelScope.launch(Dispatchers.IO) {
            // The check is skipped if the profile changed before this IO block ran, so a token
            // check for the old user is never posted.
            if (timeSource.activeUserId == id) {
                isConnected.postValue(hasValidToken())
            }
        }
    }

    /**
     * Starts the device-code sign-in for the current user: any older poll is cancelled, the new
     * one is tagged with this user and epoch, and the code (or the failure) goes to
     * TraktErrorHandler kind 0, which drops a stale reply, posts the code for the dialog or reports
     * the error through reportConnectError. Without Trakt's client id and secret in the build, or
     * with a server that can't be reached, the request fails and is reported the same way.
     */
    fun connect() {
        val userId = timeSource.activeUserId
        // Tokens are kept per user, so there is nothing to connect without an active user.
        if (userId <= 0L) {
            errorMessage.setValue(R.string.trakt_profile_unavailable)
            return
        }
        // cancelPolling resets pollId and advances the epoch, so it must run before pollId is set.
        // The handler below then captures the new epoch.
        cancelPolling()
        pollId = userId
        // The handler is built on the calling thread, before the launch, so it holds the epoch of
        // this attempt and not a later one.
        val handler = TraktErrorHandler(this, userId, epoch, 0)
        viewModelScope.launch(Dispatchers.IO) {
            var deviceCode: DeviceCode? = null
            var error: Throwable? = null
            // Failures are caught instead of thrown, so the handler is invoked exactly once
            // whether the request succeeds or fails.
            try {
                if (!tokenStorage.isEnabled()) {
                    throw IllegalStateException("Trakt is not configured in this build")
                }
                deviceCode = TraktClient.requestDeviceCode()
            } catch (e: Exception) {
                error = e
            }
            handler.invoke(deviceCode, error)
        }
    }

    /** Ends the current user's Trakt session; TraktSyncSuspendLambda kind 0 clears the busy flag. */
    fun disconnect() {
        val userId = timeSource.activeUserId
        cancelPolling()
        // Set after cancelPolling, which may have just set it to false, so the screen stays busy
        // while the session ends.
        syncing.setValue(true)
        viewModelScope.launch(Dispatchers.IO, block = TraktSyncSuspendLambda(this, userId, 0))
    }

    /** Syncs the current user now; TraktSyncSuspendLambda's sync kind clears the busy flag. */
    fun syncNow() {
        val userId = timeSource.activeUserId
        // Unlike disconnect, this leaves any sign-in poll running.
        syncing.setValue(true)
        viewModelScope.launch(Dispatchers.IO, block = TraktSyncSuspendLambda(this, userId, 2))
    }

    companion object {
        // Builds a user-facing message from the cause chain of a failed connection attempt.
        fun reportConnectError(model: TraktSettingsViewModel, error: Throwable?) {
            // Looks for the marker in at most the first six throwables, starting with the error
            // itself. generateSequence stops at a null cause, and take(6) also ends a cause chain
            // that loops.
            val provisioningConflict = generateSequence(error) { it.cause }.take(6).any { throwable ->
                throwable.message?.contains("integration_conflict") == true
            }
            if (provisioningConflict) {
                model.errorMessage.postValue(R.string.my_wave_integration_conflict)
                return
            }
            val context: Context = model.getApplication<Application>()

            val chain = ArrayList<Throwable>()
            var current = error
            // The walk stops at a null cause or at a throwable it has already seen, so a looping
            // chain still ends.
            while (current != null && !chain.contains(current)) {
                chain.add(current)
                current = current.cause
            }
            // The first HTTP failure counting from the outermost error supplies the body and the
            // status.
            val httpError = chain.filterIsInstance<TraktHttpException>().firstOrNull()
            val body = httpError?.body?.trim() ?: ""

            val parsed = if (body.isEmpty()) {
                OAuthError(null, null)
            } else {
                try {
                    val json = JSONObject(body)
                    // The code comes from the first non-blank field among error, error_code and
                    // code. It is trimmed, rejected if empty or longer than 80 characters, and
                    // lowercased in the US locale; otherwise it is scanned from the raw body.
                    // Example: {"error":"Invalid_Grant"} gives "invalid_grant".
                    val code = OAuthUtils.firstNonBlank(json, "error", "error_code", "code")
                        ?.trim()
                        ?.takeIf { it.isNotEmpty() }
                        ?.takeIf { it.length <= 80 }
                        ?.lowercase(Locale.US)
                        ?: OAuthUtils.findErrorCode(body)
                    // Runs of whitespace become a single space and the result is cut to 160
                    // characters. Example: "Code\n   expired" becomes "Code expired".
                    val description = OAuthUtils.firstNonBlank(json, "error_description", "description", "message")
                        ?.trim()
                        ?.let { Regex("\\s+").replace(it, " ") }
                        ?.takeIf { it.isNotEmpty() }
                        ?.let { if (it.length > 160) it.take(160) else it }
                    OAuthError(code, description)
                } catch (e: Exception) {
                    // A body that is not valid JSON makes JSONObject throw, so the code is scanned
                    // from the raw text and there is no description.
                    OAuthError(OAuthUtils.findErrorCode(body), null)
                }
            }

            val oauthCode = chain.asSequence().mapNotNull { it.message }.firstOrNull { it.startsWith("oauth_") }
            val fallbackCode = chain.asSequence().mapNotNull { OAuthUtils.findErrorCode(it.message) }.firstOrNull()
            // Priority order: a chain message starting with oauth_, then the code parsed from the
            // body, then a scan of the raw body, then a scan of any message in the chain.
            val code = oauthCode ?: parsed.code ?: OAuthUtils.findErrorCode(httpError?.body) ?: fallbackCode

            // A description that only repeats the code, ignoring case, is dropped.
            val details = parsed.description?.takeUnless { code != null && it.equals(code, ignoreCase = true) }
            val status = httpError?.statusCode?.takeIf { it > 0 }
            val summary = ErrorSummary(status, code, details)
            // The code is used if there is one, otherwise the HTTP status as text. The label is
            // null only when neither exists.
            val label = code?.takeUnless { it.isBlank() } ?: status?.toString()

            // The first matching branch wins. Example: code "slow_down" with status 503 is
            // reported as rate-limited, not as service unavailable, and status 429 is rate-limited
            // even without a code.
            val message = when {
                label == null ->
                    context.getString(R.string.trakt_connect_failed)
                summary.matches("access_denied", "oauth_denied") ->
                    context.getString(R.string.trakt_connect_error_access_denied, label)
                summary.matches("expired_token", "expired") ->
                    context.getString(R.string.trakt_connect_error_expired_code, label)
                summary.matches("invalid_grant", "invalid_device_code") ->
                    context.getString(R.string.trakt_connect_error_invalid_code, label)
                summary.matches("authorization_pending") ->
                    context.getString(R.string.trakt_connect_error_pending, label)
                summary.matches("slow_down", "slowdown") || status == 429 ->
                    context.getString(R.string.trakt_connect_error_rate_limited, label)
                summary.matches("oauth_timeout") ->
                    context.getString(R.string.trakt_connect_error_timeout, label)
                summary.matches("invalid_client") ->
                    context.getString(R.string.trakt_connect_error_invalid_client, label)
                status != null && status in 500..599 ->
                    context.getString(R.string.trakt_connect_error_service_unavailable, label)
                !details.isNullOrBlank() ->
                    context.getString(R.string.trakt_connect_error_with_details, label, details)
                else ->
                    context.getString(R.string.trakt_connect_error_with_code, label)
            }
            // postValue lets this report be made from any thread.
            model.connectError.postValue(message)
        }
    }
}
