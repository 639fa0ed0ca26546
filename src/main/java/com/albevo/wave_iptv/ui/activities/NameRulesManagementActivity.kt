/*
 * Hosts the name-rules editor and seeds the shared NameRulesViewModel before the editor fragment
 * reads it. Intent extras give the target mode, content type, scope kind, playlist id and group
 * id, and the activity turns them into a NameRuleContext. It also builds a single empty default
 * preset. The state is seeded only when the ViewModel has none or it is not flagged initialized.
 * The fragment is added on first creation only, and Back pops the fragment back stack before it
 * closes the activity.
 */
package com.albevo.wave_iptv.ui.activities

import account.SessionManager

import android.os.Bundle
import android.view.WindowManager

import androidx.lifecycle.ViewModelProvider

import app.dispatch.LambdaDispatcher
import com.albevo.wave_iptv.BaseActivity
import com.albevo.wave_iptv.namerules.NameRulesViewModel
import com.albevo.wave_iptv.ui.fragments.NameRulesEditorFragment
import com.albevo.wavetvplayer.R

import java.util.UUID

import app.namerules.ContentType
import app.namerules.ContextScope
import app.namerules.NameRuleContext
import app.namerules.NamePreviewSummary
import app.namerules.NameRulePreset
import app.namerules.PlaylistSource

class NameRulesManagementActivity : BaseActivity() {

    lateinit var viewModel: NameRulesViewModel
    private lateinit var sessionManager: SessionManager
    private var initialPlaylistId: Long? = null
    private var initialGroupId: Long? = null
    /** The last preview request and apply the state observer (LambdaDispatcher kind 11) handled. */
    var lastPreviewRequestId: Long? = null
    var lastAppliedId: Long? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Clearing FLAG_ALT_FOCUSABLE_IM lets this window's text fields talk to the soft keyboard.
        // ADJUST_RESIZE then shrinks the layout when the keyboard opens, so focused fields are not
        // covered.
        window?.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)
        window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        setContentView(R.layout.activity_name_rules_management)
        sessionManager = SessionManager.getInstance(this)

        viewModel = ViewModelProvider(this)[NameRulesViewModel::class.java]
        val stateObserver = LambdaDispatcher(this, 11)
        viewModel.state.observe(this) { stateObserver(it) }

        val activeUserId = sessionManager.activeUserId

        val initialTargetRaw = intent.getStringExtra(EXTRA_TARGET_MODE)
        val initialContentTypeRaw = intent.getStringExtra(EXTRA_INITIAL_CONTENT_TYPE)
        val initialScopeRaw = intent.getStringExtra(EXTRA_INITIAL_SCOPE_KIND)
        // A missing extra falls back to the session's active playlist.
        val playlistId = intent.getLongExtra(EXTRA_INITIAL_PLAYLIST_ID, sessionManager.getActivePlaylistId())
        // -1 marks "no group" when the caller passes no group id.
        val groupId = intent.getLongExtra(EXTRA_INITIAL_GROUP_ID, -1L)

        val currentState = viewModel.state.value
        // ViewModel state survives activity recreation, so seeding is skipped when it already
        // exists and is initialized. This keeps the user's edits when the activity is recreated.
        if (currentState == null || !currentState.isInitialized) {
            // Each extra is matched against its enum's key, and an unknown or missing value falls
            // back to a default. An unknown target becomes CHANNELS. The content type is matched
            // ignoring case and falls back to LIVE. A missing scope depends on the resolved
            // target: GROUPS gets GROUP_CURRENT_PLAYLIST and anything else gets
            // CHANNEL_CURRENT_PLAYLIST.
            val ctx = NameRuleContext(
                ContextScope.entries.find { it.key == initialTargetRaw } ?: ContextScope.CHANNELS,
                ContentType.entries.find { it.key.equals(initialContentTypeRaw, ignoreCase = true) }
                    ?: ContentType.LIVE,
                PlaylistSource.entries.find { it.key == initialScopeRaw }
                    ?: if (ContextScope.entries.find { it.key == initialTargetRaw } == ContextScope.GROUPS) {
                        PlaylistSource.GROUP_CURRENT_PLAYLIST
                    } else {
                        PlaylistSource.CHANNEL_CURRENT_PLAYLIST
                    },
                activeUserId,
                playlistId,
                groupId
            )
            // For channels, the editor's scope dialog offers only the current-playlist and
            // all-playlists scopes. A CHANNEL_CURRENT_GROUP scope is therefore moved to
            // CHANNEL_CURRENT_PLAYLIST, and every other combination passes through unchanged.
            val normalizedCtx = if (ctx.targetMode == ContextScope.CHANNELS && ctx.scopeKind == PlaylistSource.CHANNEL_CURRENT_GROUP) {
                NameRuleContext.copy(ctx, ctx.selectedContentType, PlaylistSource.CHANNEL_CURRENT_PLAYLIST, 2)
            } else {
                ctx
            }
            // The preset has a fresh random id and no steps, so the editor's preview button stays
            // disabled until a rule is added.
            val defaultPresetName = viewModel.getApplication<android.app.Application>().getString(R.string.name_rules_default_preset_name)
            val defaultPresetId = UUID.randomUUID().toString()
            val defaultPreset = NameRulePreset(
                id = defaultPresetId,
                name = defaultPresetName,
                steps = emptyList(),
                true,
                true,
                true
            )
            // Selects the default preset and starts with no step selected and no preview rows. The
            // preview is marked dirty so it is computed on the first request.
            viewModel.updateState {
                it.copy(
                    context = normalizedCtx,
                    presets = listOf(defaultPreset),
                    selectedPresetId = defaultPresetId,
                    selectedStepId = null,
                    previewRows = emptyList(),
                    summary = NamePreviewSummary(),
                    isPreviewDirty = true,
                    isLoadingPreview = false,
                    isApplying = false
                )
            }
        }

        // After recreation, the fragment manager restores the existing editor under its tag, and
        // adding it again would stack a second copy.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .add(R.id.nameRulesFragmentContainer, NameRulesEditorFragment(), "name_rules_editor")
                .commitAllowingStateLoss()
        }
    }

    /**
     * A pushed editor screen is closed first, and only an empty back stack finishes the activity.
     */
    override fun onBackPressed() {
        if (supportFragmentManager.backStackEntryCount > 0) {
            supportFragmentManager.popBackStack()
            return
        }
        super.onBackPressed()
    }

    /**
     * Intent extra keys that callers use to preselect the editor's context. Every one is optional.
     */
    companion object {
        const val EXTRA_TARGET_MODE = "extra_target_mode"
        const val EXTRA_INITIAL_CONTENT_TYPE = "extra_initial_content_type"
        const val EXTRA_INITIAL_SCOPE_KIND = "extra_initial_scope_kind"
        const val EXTRA_INITIAL_PLAYLIST_ID = "extra_initial_playlist_id"
        const val EXTRA_INITIAL_GROUP_ID = "extra_initial_group_id"
    }
}
