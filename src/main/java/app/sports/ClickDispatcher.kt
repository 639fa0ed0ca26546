/*
 * Carries out a dialog button or list click by running one action, chosen by type, on target.
 * target is cast to whatever class that type expects, so a mismatched pair throws
 * ClassCastException. Most types act at once; a few post work to a view or the main looper. Type 1
 * starts a device revoke that either resets premium locally or calls a remote service under a
 * fresh state token. In list dialogs, which is the chosen position, and it is stored, passed on or
 * used as an index. Any other type, such as 2, 5 or 6, falls to the report filter branch.
 */
package app.sports

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.View
import app.callbacks.DispatchHandler
import app.callbacks.ViewActionRunnable
import app.content.AccessCodeVerifier
import app.content.RevokeDeviceCallback
import app.epg3.ChannelHistoryManager
import app.privavia.PrivaViaReportStrings
import app.privavia.PrivaViaSyncController
import app.playback.PlayerAdvancedOptions
import app.support.AppUtils
import app.ui.ContentType
import com.google.android.gms.tasks.Tasks
import com.google.firebase.auth.FirebaseAuth
import com.albevo.wave_iptv.GlobalSearchActivity
import com.albevo.wave_iptv.privavia.ui.PrivaViaSyncReportDialogFragment
import com.albevo.wave_iptv.theme.ThemeStudioActivity
import com.albevo.wave_iptv.ui.activities.SubscriptionActivity
import com.albevo.wavetvplayer.R
import app.core.PlaylistCloner
import kotlin.jvm.internal.Ref

class ClickDispatcher(val target: Any, val type: Int) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        when (type) {
            15 -> (target as PrivaViaSyncController).cancel()
            14 -> {
                val activity = target as ThemeStudioActivity
                val result = Intent()
                result.putExtra("extra_return_focus_target", "studio")
                activity.setResult(Activity.RESULT_OK, result)
                activity.finish()
            }
            0 -> {
                val view = target as View
                // The action runs later from the view's message queue, after onClick has returned.
                view.post(ViewActionRunnable(view, 3))
            }
            1 -> {
                val addonManager = (target as SubscriptionActivity).viewModel.premiumRepository
                val resetCode = addonManager.messageEvent
                val prefs = addonManager.prefs
                // Nothing happens while premiumFlag's value is true; comparing with true also
                // treats a null result as false.
                if (true == addonManager.premiumFlag.value) return
                // With no device record, only the unavailable message is posted and no state
                // changes.
                val message = addonManager.getDevice()
                val code = prefs.getString("remotePremiumAccessCode", null)
                if (message == null) {
                    resetCode.postValue(addonManager.context.getString(R.string.fire_revoke_device_unavailable))
                } else {
                    val deviceId = message.owner as String
                    val rememberPlaylist = prefs.getString("remotePremiumOwnerUid", null)
                    // Unbinding is forced only when no access code is stored, an owner uid is
                    // stored and the device is active.
                    val forceUnbind = TextUtils.isEmpty(code) && !TextUtils.isEmpty(rememberPlaylist) && addonManager.isDeviceActive(message)
                    // Without a stored owner uid, fall back to the signed-in Firebase user
                    val shouldReset = if (TextUtils.isEmpty(rememberPlaylist)) {
                        // Any exception from FirebaseAuth counts as no signed-in user.
                        val currentUid = try { FirebaseAuth.getInstance().currentUser?.uid } catch (e: Exception) { null }
                        if (!TextUtils.isEmpty(currentUid)) currentUid else rememberPlaylist
                    } else rememberPlaylist
                    
                    // With neither a code nor any uid there is nothing to send, so premium is
                    // reset locally and success is posted without a network call.
                    if (TextUtils.isEmpty(code) && TextUtils.isEmpty(shouldReset)) {
                        addonManager.resetPremium(true)
                        addonManager.revokeFreeAccess()
                        resetCode.postValue(addonManager.context.getString(R.string.fire_revoke_device_success))
                    } else {
                        val resetToken: Long
                        // The increment and the read happen under stateLock, so two clicks cannot
                        // get the same token; for example stateVersion 4 becomes 5, and 5 becomes
                        // both resetToken and lastRedeemSeq.
                        synchronized(addonManager.stateLock) {
                            addonManager.stateVersion = addonManager.stateVersion + 1
                            resetToken = addonManager.stateVersion
                            addonManager.lastRedeemSeq = resetToken
                        }
                        // Once this true is delivered, later clicks stop at the premiumFlag check
                        // above.
                        addonManager.premiumFlag.postValue(true)
                        val clearCallback = ChannelHistoryManager(addonManager, resetToken, forceUnbind)
                        val internal = addonManager.redeemRepo
                        if (forceUnbind) {
                            // forceUnbind implies an empty code and a stored owner uid, so
                            // shouldReset here is that stored uid, and only an empty deviceId
                            // leads to invalidFormat.
                            if (!TextUtils.isEmpty(shouldReset) && !TextUtils.isEmpty(deviceId)) {
                                // The callable runs on the verifier's executor; success goes to
                                // DispatchHandler and failure goes to RevokeDeviceCallback, and
                                // both are given clearCallback.
                                Tasks.call(AccessCodeVerifier.executor, com.google.firebase.firestore.k(internal, deviceId, shouldReset!!, 3)).addOnSuccessListener(DispatchHandler(internal, clearCallback, 29)).addOnFailureListener(RevokeDeviceCallback(clearCallback))
                            } else {
                                clearCallback.handleRevokeResult(PlaylistCloner.invalidFormat())
                            }
                        } else if (TextUtils.isEmpty(deviceId)) {
                            clearCallback.handleRevokeResult(PlaylistCloner.invalidFormat())
                        } else {
                            // deviceId is always sent, while uid and the normalized code are sent
                            // only when non-empty; for example no code, uid u1 and device d1 give
                            // {deviceId=d1, uid=u1}.
                            val args = hashMapOf<String, Any?>("deviceId" to deviceId)
                            if (!TextUtils.isEmpty(shouldReset)) args.put("uid", shouldReset)
                            val normalized = AccessCodeVerifier.normalizeCode(code)
                            if (!TextUtils.isEmpty(normalized)) args.put("code", normalized)
                            internal.functions.getHttpsCallable("revokeDeviceAccess").call(args).addOnSuccessListener(RevokeDeviceCallback(internal, clearCallback)).addOnFailureListener(RevokeDeviceCallback(internal, "revokeDeviceAccess", clearCallback))
                        }
                    }
                }
            }
            3 -> {
                // which indexes the array, so a position past its end throws; the runnable is
                // posted to the main looper rather than run inline.
                val runnable = (target as Array<Runnable>)[which]
                Handler(Looper.getMainLooper()).post(runnable)
            }
            4 -> (target as Runnable).run()
            7 -> {
                val state = (target as GlobalSearchActivity).searchState
                (state.preferences as SharedPreferences).edit().putStringSet("search_keywords", HashSet()).remove("search_keywords_ordered").apply()
                state.historyData.postValue(ArrayList<String>())
            }
            // Types 8 and 9 only record the chosen position for the caller to read.
            8 -> (target as Ref.IntRef).element = which
            9 -> (target as IntArray)[0] = which
            10 -> {
                val callback = target as Function1<Int, Any>
                callback.invoke(which)
            }
            11 -> {
                val opts = target as Activity
                opts.startActivity(Intent(opts, SubscriptionActivity::class.java))
            }
            // Position 0 loads movies; every other position loads TV.
            12 -> AppUtils.loadCatalogAsync(target as androidx.fragment.app.Fragment, if (which == 0) ContentType.MOVIE else ContentType.TV, null)
            13 -> (target as PlayerAdvancedOptions).dismissed = true
            else -> {
                val fragment = target as PrivaViaSyncReportDialogFragment
                val vm = fragment.model
                // With an invalid session the chosen filter is ignored, but the dialog still
                // closes.
                if (vm.isSessionValid()) {
                    fragment.pendingScroll = true
                    val model = fragment.model
                    val key = PrivaViaReportStrings.filterKeys.get(which) as String
                    // Choosing a filter starts again from page 0, with stateData cleared before
                    // refresh loads the new scope.
                    model.pageIndex = 0
                    model.stateData.setValue(null)
                    model.scopeData.setValue(key)
                    model.refresh()
                }
                // dialog must be non-null here, or !! throws.
                dialog!!.dismiss()
            }
        }
    }
}
