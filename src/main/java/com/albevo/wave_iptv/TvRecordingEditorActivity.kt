/*
 * Drives a TV screen for creating or editing one scheduled recording: it builds a RecordingDraft
 * from a stored recording or from the launch intent, shows it, lets the user change channel,
 * times, padding and destination folder, and saves it through the repository. Startup binds all
 * views first, then loads the editor state on the IO dispatcher, and only then calls bindData and
 * updateEditableState, so the click handlers work against startMillis, endMillis, recordingFolder
 * and locked, which the load and the pickers keep updating. Folder choice goes one of two ways.
 * With all-files access it browses local directories, and without it it offers the app's recording
 * directories. Document-tree and document picker results are turned into either a writable local
 * path or a content tree URI string. Saving clamps the padding values, upserts the draft with the
 * chosen folder, and returns the stored id as the activity result.
 */
package com.albevo.wave_iptv

import dispatch.DispatchFunction
import app.callbacks.LazySupplier
import android.app.DatePickerDialog
import android.app.Dialog
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.DocumentsContract
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast
import androidx.leanback.widget.GeneralHelpers
import androidx.lifecycle.lifecycleScope
import app.ui.OptionsAdapter
import app.sports.WatchSyncHelper
import app.content.loadCustomGroupItems
import com.bumptech.glide.Glide
import com.google.android.material.button.MaterialButton
import com.albevo.wavetvplayer.R
import app.recording.RecordingDraft
import app.recording.DeviceCode
import app.recording.findCurrentProgram
import app.recording.getByChannel
import app.recording.getProgram
import app.recording.getRecording
import app.recording.RecordingPaddingEditor
import app.recording.RecordingUtils
import ui.DialogUtils
import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.epg3.DialogFocusListener
import app.epg3.EditorContent
import app.epg3.FieldExtractor
import app.epg3.IndexedCallback
import app.epg3.FilterTextWatcher
import app.epg3.FolderKind
import app.epg3.GroupChoice
import app.epg3.RecordingDateSetListener
import app.epg3.RecordingDialogClickListener
import app.epg3.RecordingEditorCallback
import app.epg3.RecordingEditorResultCallback
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import com.albevo.wave_iptv.entity.GroupEntity
import app.epg3.EpgRecordingEditorClickListener
import app.epg3.RecordingFolderChoice
import app.epg3.RecordingFolderBrowserEntry
import app.epg3.RecordingFolderPickerCandidate
import app.epg3.AscendingFieldComparator
import app.epg3.TvRecordingEditorFunction
import app.core.AppUtils
import app.core.PlaylistAuthCache
import app.core.PlaylistCloner
import app.core.StringUtils
import v4.JsonUtil
import account.PremiumManager
import account.SessionManager

/**
 * Holds the editor's views, the draft being edited and the folder-picker state that the listener
 * and callback objects registered in onCreate read and update through this instance.
 */
@Suppress("DEPRECATION")
class TvRecordingEditorActivity : BaseActivity() {
    lateinit var database: AppDatabase
    /**
     * Serves as the recording data source here: existing recordings, channels by id, programs by
     * id or by time, and the final upsert all go through it.
     */
    lateinit var repository: DeviceCode
    lateinit var sessionManager: SessionManager
    /**
     * Built with the database and used only for loading the items of custom groups in
     * loadChannelsForGroup.
     */
    lateinit var customGroupRepository: WatchSyncHelper

    lateinit var titleView: TextView
    lateinit var channelLogoView: ImageView
    lateinit var channelValueView: TextView
    lateinit var playlistValueView: TextView
    lateinit var groupValueView: TextView
    lateinit var recordingFolderValueView: TextView
    lateinit var recordingTitleInput: EditText
    lateinit var startButton: MaterialButton
    lateinit var endButton: MaterialButton
    lateinit var startLockedView: TextView
    lateinit var startPaddingInput: EditText
    lateinit var endPaddingInput: EditText
    lateinit var paddingInputController: RecordingPaddingEditor
    lateinit var cancelButton: MaterialButton
    lateinit var saveButton: MaterialButton

    /**
     * Stays null until the asynchronous load in onCreate finishes and bindData stores the draft.
     */
    var recordingDraft: RecordingDraft? = null
    /**
     * Editable start and end in UTC milliseconds, copied from the draft in bindData; they stay 0
     * until then and are what saveEditedRecording writes back.
     */
    var startMillis = 0L
    var endMillis = 0L
    /**
     * Holds either an absolute filesystem path or a content tree URI string; null or blank means
     * the default recording directory (see recordingFolderPath). acceptSelectedFolderIntent sets
     * it, and the upsert receives it.
     */
    @JvmField var recordingFolder: String? = null
    /**
     * True when the stored recording is already STARTING or RECORDING; it dims and disables the
     * channel, playlist and group selectors.
     */
    var locked = false
    /**
     * Copied from the launched picker candidate and read in acceptSelectedFolderIntent to decide
     * whether to take a persistable URI permission.
     */
    var persistableGrants = false
    @JvmField var afterSettleAction: (() -> Any?)? = null
    /**
     * Holds the action deferred by runWithAllFilesAccess while the all-files permission dialog is
     * shown.
     */
    @JvmField var pendingPermissionAction: (() -> Any?)? = null
    /**
     * Guards runBusyAction against overlapping runs and keeps the folder selector disabled while
     * one runs.
     */
    var saveInProgress = false
    /** The SMB connection stored for recordings, as last loaded (RecordingEditorCallback case 1); null when none is stored. */
    var smbConfig: app.recording.SmbConfig? = null
    /** True from a folder picker's launch until the editor is back in front (onResume). */
    var isFolderPickerActive = false

    /**
     * All six launchers are registered as fields so that registration happens during construction,
     * before the activity starts, as the Activity Result API requires; each passes its own index
     * to the shared callback class.
     */
    val openTreeLauncher = registerForActivityResult(androidx.activity.result.contract.ActivityResultContracts.OpenDocumentTree(), RecordingEditorResultCallback(this, 0) as ActivityResultCallback<Uri?>)
    val openDocumentLauncher = registerForActivityResult(androidx.activity.result.contract.ActivityResultContracts.OpenDocument(), RecordingEditorResultCallback(this, 1) as ActivityResultCallback<Uri?>)
    val requestPermissionLauncher = registerForActivityResult(androidx.activity.result.contract.ActivityResultContracts.GetContent(), RecordingEditorResultCallback(this, 2) as ActivityResultCallback<Uri?>)
    val folderPickerLauncher = registerForActivityResult(androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult(), RecordingEditorResultCallback(this, 3) as ActivityResultCallback<ActivityResult>)
    @JvmField val fallbackPickerLauncher = registerForActivityResult(androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult(), RecordingEditorResultCallback(this, 4) as ActivityResultCallback<ActivityResult>)
    @JvmField val allFilesAccessLauncher = registerForActivityResult(androidx.activity.result.contract.ActivityResultContracts.RequestPermission(), RecordingEditorResultCallback(this, 5) as ActivityResultCallback<Boolean>)
    /**
     * Built lazily on first use; parseDateMillis casts it to SimpleDateFormat.
     */
    val isoDateFormat by lazy(LazySupplier(19))

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tv_recording_editor)
        // mutate() gives this window its own copy of the background drawable before dither is
        // turned on, so drawables shared with other users are not changed.
        window?.decorView?.background?.mutate()?.setDither(true)
        findViewById<View?>(android.R.id.content)?.let { applyDitherRecursively(it) }

        // The data objects are created before any listener or coroutine below can use them.
        database = AppDatabase.getInstance(applicationContext)
        repository = DeviceCode(applicationContext)
        sessionManager = SessionManager.getInstance(applicationContext)
        customGroupRepository = WatchSyncHelper(null, database)

        titleView = findViewById<TextView>(R.id.tvRecordingEditorTitle)
        channelLogoView = findViewById<ImageView>(R.id.ivRecordingEditorChannelLogo)
        channelValueView = findViewById<TextView>(R.id.tvRecordingEditorChannelValue)
        playlistValueView = findViewById<TextView>(R.id.tvRecordingEditorPlaylistValue)
        groupValueView = findViewById<TextView>(R.id.tvRecordingEditorGroupValue)
        recordingFolderValueView = findViewById<TextView>(R.id.tvRecordingEditorFolderValue)
        recordingTitleInput = findViewById<EditText>(R.id.etRecordingEditorTitle)
        startButton = findViewById<MaterialButton>(R.id.btnRecordingEditorStart)
        endButton = findViewById<MaterialButton>(R.id.btnRecordingEditorEnd)
        startLockedView = findViewById<TextView>(R.id.tvRecordingEditorStartLocked)
        startPaddingInput = findViewById<EditText>(R.id.etRecordingEditorStartPadding)
        endPaddingInput = findViewById<EditText>(R.id.etRecordingEditorEndPadding)
        // Gets the two padding editors plus savedInstanceState; the STATE_* keys written in
        // onSaveInstanceState are the values that go back into a recreated controller.
        paddingInputController = RecordingPaddingEditor(
            startPaddingInput,
            endPaddingInput,
            savedInstanceState,
        )
        cancelButton = findViewById<MaterialButton>(R.id.btnRecordingEditorCancel)
        saveButton = findViewById<MaterialButton>(R.id.btnRecordingEditorSave)

        // Starts with no chosen folder, so unless the user picks one the default recording
        // directory applies.
        recordingFolder = null

        // Runs TvRecordingEditorFunction case 0 on the IO dispatcher and hands its result to
        // callback case 1; a failure shows the SMB load error toast, and save and folder controls
        // stay disabled meanwhile.
        runBusyAction(
            R.string.recording_smb_load_failed,
            TvRecordingEditorFunction(this, 0),
            RecordingEditorCallback(this, 1),
        )
        // The callback receives fragment results posted under this key for as long as the
        // activity's lifecycle is active.
        supportFragmentManager.setFragmentResultListener(
            "recording_smb_destination_selected",
            this,
            RecordingEditorResultCallback(this, 6),
        )

        // One listener class handles every button, told apart by index: 7 cancel, 0 start time, 1
        // end time, 2 save.
        cancelButton.setOnClickListener(EpgRecordingEditorClickListener(this, 7))
        startButton.setOnClickListener(EpgRecordingEditorClickListener(this, 0))
        endButton.setOnClickListener(EpgRecordingEditorClickListener(this, 1))
        saveButton.setOnClickListener(EpgRecordingEditorClickListener(this, 2))

        // Converts dp to pixels: at density 2.0, 12 dp gives 24 px horizontally and 9 dp gives 18
        // px vertically.
        val paddingPx = (12 * resources.displayMetrics.density).toInt()
        val verticalPaddingPx = (9 * resources.displayMetrics.density).toInt()
        // Makes the three value text views behave like focusable buttons so that a remote's D-pad
        // can reach and activate them.
        listOf(channelValueView, playlistValueView, groupValueView).forEach { selectorView ->
            selectorView.isClickable = true
            selectorView.isFocusable = true
            selectorView.setBackgroundResource(R.drawable.custom_group_search_background)
            selectorView.setPaddingRelative(paddingPx, verticalPaddingPx, paddingPx, verticalPaddingPx)
        }
        recordingFolderValueView.setBackgroundResource(R.drawable.custom_group_search_background)
        recordingFolderValueView.setPaddingRelative(paddingPx, verticalPaddingPx, paddingPx, verticalPaddingPx)
        recordingFolderValueView.isClickable = true
        recordingFolderValueView.isFocusable = true
        // Selector indices 3 to 6 open the playlist, group, channel and folder choosers
        // respectively.
        playlistValueView.setOnClickListener(EpgRecordingEditorClickListener(this, 3))
        groupValueView.setOnClickListener(EpgRecordingEditorClickListener(this, 4))
        channelValueView.setOnClickListener(EpgRecordingEditorClickListener(this, 5))
        recordingFolderValueView.setOnClickListener(EpgRecordingEditorClickListener(this, 6))

        lifecycleScope.launch {
            // The database and repository lookups run on the IO dispatcher; the rest of the block
            // resumes on the main thread to touch views.
            val editorState = withContext(Dispatchers.IO) { loadEditorState() }
            if (editorState == null) {
                // With no recording and no usable intent data there is nothing to edit, so the
                // screen closes without setting a result.
                finish()
                return@launch
            }

            // locked must be set before updateEditableState, which reads it to enable or dim the
            // selectors.
            locked = editorState.startLocked
            bindData(
                recording = editorState.draft,
                playlistName = editorState.playlistName,
                groupName = editorState.groupName,
            )
            updateEditableState()
        }
    }

    override fun onResume() {
        super.onResume()
        // A launched folder picker has returned (with a result or cancelled).
        isFolderPickerActive = false
    }

    /**
     * Saves the padding texts under the STATE_* keys so that they survive recreation.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        // The check avoids touching the lateinit controller if the state is saved before onCreate
        // reached its creation.
        if (::paddingInputController.isInitialized) {
            val controller = paddingInputController
            // After the user has edited the fields, their current text is saved; otherwise the
            // controller's bound values are saved, and a null value writes no key.
            val startPadding = if (controller.dirty) controller.startEditor.text.toString() else controller.startPadding
            val endPadding = if (controller.dirty) controller.endEditor.text.toString() else controller.endPadding
            if (startPadding != null) {
                outState.putString(STATE_START_PADDING, startPadding)
            }
            if (endPadding != null) {
                outState.putString(STATE_END_PADDING, endPadding)
            }
        }
        super.onSaveInstanceState(outState)
    }

    /**
     * Returns null when there is nothing to edit, and otherwise the draft with display names and
     * the start lock.
     */
    internal suspend fun loadEditorState(): EditorContent? {
        // Only a positive id counts as an existing recording; the -1 default and 0 fall through to
        // building a draft from the intent.
        val recordingId = intent.getLongExtra(EXTRA_RECORDING_ID, -1L)
        val recording = if (recordingId > 0L) {
            repository.getRecording(recordingId)
        } else {
            buildRecordingFromIntent() ?: run {
                // Without a resolvable channel, build the draft from the raw intent extras.
                val userId = intent.getLongExtra(EXTRA_USER_ID, sessionManager.getActiveUserId())
                val playlistId = intent.getLongExtra(EXTRA_PLAYLIST_ID, sessionManager.getActivePlaylistId())
                val channelId = intent.getIntExtra(EXTRA_CHANNEL_ID, -1)
                // All three ids must be known: user and playlist fall back to the session's active
                // ids, while the channel id has no fallback and must be positive.
                if (userId != -1L && playlistId != -1L && channelId > 0) {
                    val startAtMillis = intent.getLongExtra(EXTRA_PROGRAM_START_UTC_MILLIS, 0L)
                        .takeIf { it > 0L } ?: System.currentTimeMillis()
                    val blockProgramEnd = intent.getLongExtra(EXTRA_PROGRAM_END_UTC_MILLIS, 0L)
                    // When the end is missing or not after the start, the draft lasts one hour:
                    // start 1,000,000 with end 0 gives 1,000,000 + 3,600,000 = 4,600,000.
                    val endAtMillis = if (blockProgramEnd <= startAtMillis) startAtMillis + 60 * 60_000L else blockProgramEnd
                    val channelTvgId = intent.getStringExtra(EXTRA_CHANNEL_TVG_ID)?.takeIf { it.isNotBlank() }
                    // The name falls back from the name extra to the tvg id, then to a formatted
                    // "channel with id" string such as one built from id 42.
                    val channelName = intent.getStringExtra(EXTRA_CHANNEL_NAME)?.takeIf { it.isNotBlank() }
                        ?: channelTvgId
                        ?: getString(R.string.epg_channel_with_id, channelId.toString())
                    val blockTitle = intent.getStringExtra(EXTRA_PROGRAM_TITLE)?.takeIf { it.isNotBlank() }
                    val groupId = intent.getLongExtra(EXTRA_GROUP_ID, -1L)
                    val groupIsCustom = intent.getBooleanExtra(EXTRA_GROUP_IS_CUSTOM, false)
                    val channelLogoUrl = intent.getStringExtra(EXTRA_CHANNEL_LOGO_URL)
                    // Without a program title the recording is titled after the channel.
                    val title = blockTitle ?: channelName
                    val description = intent.getStringExtra(EXTRA_PROGRAM_DESCRIPTION)?.takeIf { it.isNotBlank() }
                    val note = intent.getStringExtra(EXTRA_NOTE)
                    // New drafts take their padding from the default start and end padding
                    // preferences, not from the intent.
                    val paddingStart = RecordingUtils.readMinutesPref(this, "recording_default_start_padding_minutes")
                    val paddingEnd = RecordingUtils.readMinutesPref(this, "recording_default_end_padding_minutes")
                    val epgProgramId = intent.getLongExtra(EXTRA_EPG_PROGRAM_ID, -1L)
                    val sourceUrl = intent.getStringExtra(EXTRA_SOURCE_URL)
                    val iconUrl = intent.getStringExtra(EXTRA_PROGRAM_ICON_URL)
                    RecordingDraft(
                        userId = userId,
                        playlistId = playlistId,
                        channelId = channelId,
                        channelTvgId = channelTvgId,
                        groupId = groupId,
                        isCustomGroupContext = groupIsCustom,
                        channelName = channelName,
                        channelLogoUrl = channelLogoUrl,
                        title = title,
                        description = description,
                        note = note,
                        programStartUtcMillis = startAtMillis,
                        programEndUtcMillis = endAtMillis,
                        startPaddingMinutes = paddingStart,
                        endPaddingMinutes = paddingEnd,
                        epgProgramId = epgProgramId,
                        sourceUrl = sourceUrl,
                        programIconUrl = iconUrl,
                    )
                } else {
                    null
                }
            }
        } ?: return null

        val status = recording.existingStatus
        // A missing playlist row or a blank name shows the localized "unknown playlist" text.
        val playlistName = database.playlistDao().findByKey(recording.playlistId)?.name
            ?.takeIf { it.isNotBlank() }
            ?: getString(R.string.recording_editor_playlist_unknown)
        val groupName = resolveGroupName(recording.groupId, recording.isCustomGroupContext)

        return EditorContent(
            recording,
            playlistName,
            groupName,
            status == "STARTING" || status == "RECORDING",
        )
    }

    /**
     * Copies the draft into the activity state and views; later edits act on startMillis,
     * endMillis and the padding editors, not on the stored draft.
     */
    fun bindData(
        recording: RecordingDraft,
        playlistName: String,
        groupName: String,
    ) {
        recordingDraft = recording
        startMillis = recording.programStartUtcMillis
        endMillis = recording.programEndUtcMillis
        channelValueView.text = recording.channelName ?: ""
        recordingTitleInput.setText(recording.title)
        playlistValueView.text = playlistName
        groupValueView.text = groupName
        // Hands the draft's padding minutes to the controller, which owns the two padding inputs.
        paddingInputController.bind(recording.startPaddingMinutes, recording.endPaddingMinutes)
        updateTimeLabels()

        // The placeholder icon shows while loading and when the logo cannot be loaded.
        Glide.with(this)
            .load(recording.channelLogoUrl)
            .placeholder(R.drawable.programguide_icon_placeholder)
            .error(R.drawable.programguide_icon_placeholder)
            .centerCrop()
            .into(channelLogoView)
    }

    /**
     * Must run after each change to startMillis or endMillis, because the buttons show the only
     * visible copy of those times.
     */
    fun updateTimeLabels() {
        startButton.text = AppUtils.formatDateTimeFromMillis(this, startMillis, 2)
        endButton.text = AppUtils.formatDateTimeFromMillis(this, endMillis, 2)
    }

    /**
     * Called after the load and after every busy action, since saveInProgress also decides whether
     * the folder selector is enabled.
     */
    fun updateEditableState() {
        val editable = !locked
        listOf(channelValueView, playlistValueView, groupValueView).forEach {
            it.isEnabled = editable
            it.isClickable = editable
            it.isFocusable = editable
            // 0.62 alpha shows locked selectors as dimmed while keeping them readable.
            it.alpha = if (locked) 0.62f else 1f
        }
        // Unlike its clickable and focusable flags, the folder selector's enabled state also
        // depends on whether a busy action is running.
        recordingFolderValueView.isEnabled = !locked && !saveInProgress
        recordingFolderValueView.isClickable = editable
        recordingFolderValueView.isFocusable = editable
        recordingFolderValueView.alpha = if (!locked) 1f else 0.62f
    }

    /**
     * Builds the final draft from the inputs, keeps the existing note, and saves it in a coroutine
     * that closes the screen.
     */
    fun saveEditedRecording(current: RecordingDraft) {
        val updatedTitle = recordingTitleInput.text?.toString() ?: ""
        val updatedNote = current.note
        // When the start button is disabled the start time from the draft is kept, whatever
        // startMillis holds.
        val updatedStart = if (startButton.isEnabled) startMillis else current.programStartUtcMillis
        val updatedEnd = endMillis
        // Text that is not an integer, such as an empty field or "abc", falls back to the draft's
        // padding instead of failing the save.
        val startPadding = paddingInputController.startEditor.text?.toString()?.toIntOrNull()
            ?: current.startPaddingMinutes
        val paddingRange = RecordingPaddingEditor.paddingRange
        val endPadding = paddingInputController.endEditor.text?.toString()?.toIntOrNull()
            ?: current.endPaddingMinutes

        val updated = current.copy(
            title = updatedTitle,
            note = updatedNote,
            programStartUtcMillis = updatedStart,
            programEndUtcMillis = updatedEnd,
            startPaddingMinutes = startPadding.coerceIn(paddingRange),
            endPaddingMinutes = endPadding.coerceIn(paddingRange),
        )
        // Both buttons are disabled before the coroutine starts so that a second tap cannot begin
        // another upsert or close the screen mid-save.
        saveButton.isEnabled = false
        cancelButton.isEnabled = false
        lifecycleScope.launch {
            // The chosen folder, null meaning the default, is passed next to the draft.
            val persistedId = repository.upsertRecording(updated, recordingFolder)
            // The upsert suspends, and the activity may have been closed meanwhile; in that case
            // no result is set.
            if (isFinishing || isDestroyed) return@launch
            // A positive id means the upsert stored the recording; the id goes back in the result
            // intent under the same extra key used to open an existing recording.
            setResult(if (persistedId > 0L) RESULT_OK else RESULT_CANCELED, Intent().putExtra(EXTRA_RECORDING_ID, persistedId))
            finish()
        }
    }

    /** Runs [work] off the main thread while the save and folder controls are disabled. */
    fun runBusyAction(errorMessageResId: Int, work: () -> Any?, onResult: (Any?) -> Any?) {
        // A second call while a run is in progress, or after the activity started closing, is
        // dropped and never queued.
        if (saveInProgress || isFinishing || isDestroyed) return
        saveInProgress = true
        saveButton.isEnabled = false
        recordingFolderValueView.isEnabled = false
        lifecycleScope.launch {
            try {
                // work runs on the IO dispatcher, while onResult runs back on the lifecycle
                // scope's main dispatcher and may touch views.
                val result = withContext(Dispatchers.IO) { work() }
                onResult(result)
            } catch (e: Exception) {
                // Any exception from work or onResult becomes a short toast with the given
                // message; the error itself is not passed on.
                Toast.makeText(this@TvRecordingEditorActivity, errorMessageResId, Toast.LENGTH_SHORT).show()
            } finally {
                // The controls come back whether the work succeeded, failed or was cancelled.
                saveInProgress = false
                saveButton.isEnabled = true
                updateEditableState()
            }
        }
    }

    /**
     * Builds the group list for a playlist: a favorites entry for subscribers who have favorites,
     * followed by the visible LIVE groups that belong to nobody or to this user.
     */
    fun loadGroupChoices(userId: Long, playlistId: Long): ArrayList<GroupChoice> {
        val rows = ArrayList<GroupChoice>()

        if (hasActiveSubscription()) {
            // The favorites entry is added only when the user has at least one favorite channel in
            // this playlist.
            if (database.chaineFavoriteDao().getFavoriteIds(userId, playlistId).isNotEmpty() && hasActiveSubscription()) {
                rows.add(GroupChoice(FAVORITES_GROUP_ID, getString(R.string.ui_favoris), false))
            }
        }

        val liveGroups = database.groupDao().getGroupsByType(playlistId, "LIVE")
        // Groups come through mergeGroups; null entries are dropped before filtering.
        rows += GeneralHelpers.mergeGroups(applicationContext, database, userId, playlistId, liveGroups as List<GroupEntity?>).filterNotNull()
            .filter { it.isVisible && (it.userId == null || it.userId == userId) }
            .map { group ->
                GroupChoice(
                    group.id,
                    group.customName?.takeIf { it.isNotBlank() }
                        ?: group.originalName?.takeIf { it.isNotBlank() }
                        ?: getString(R.string.recording_editor_group_unknown),
                    group.isCustom,
                )
            }

        // The key joins id and custom flag, so a custom group and a regular group with the same id
        // (keys "5_true" and "5_false") both stay, while a repeat of either is removed.
        val unique = rows.distinctBy { "${it.id}_${it.isCustom}" }
        if (hasActiveSubscription()) {
            return ArrayList(unique)
        }
        // Without an active subscription the favorites entry is removed.
        return unique.filterTo(ArrayList()) { it.id != FAVORITES_GROUP_ID }
    }

    /**
     * Picks the channel source from the group kind, in order: favorites, custom group, "all live"
     * group, regular group, then no group; the result is sorted.
     */
    suspend fun loadChannelsForGroup(
        userId: Long,
        playlistId: Long,
        groupId: Long,
        isCustomGroupContext: Boolean,
    ): List<ChaineTVEntity> {
        val favorites = groupId == FAVORITES_GROUP_ID
        // Without a subscription the favorites group yields no channels; the later checks repeat
        // the test around the lookups.
        if (favorites && !hasActiveSubscription()) return emptyList()
        val channels: List<ChaineTVEntity> = if (groupId == FAVORITES_GROUP_ID) {
            val favoriteIds = database.chaineFavoriteDao().getFavoriteIds(userId, playlistId)
                .map { it as Int }
                .distinct()
            if (!hasActiveSubscription()) return emptyList()
            if (favoriteIds.isEmpty()) {
                emptyList()
            } else {
                database.channelDao().findByIds(favoriteIds, userId, playlistId)
                    .takeIf { hasActiveSubscription() } ?: emptyList()
            }
        } else if (groupId > 0L && isCustomGroupContext) {
            // Custom group items are unwrapped to channels, and only those whose sourceId equals
            // this playlist are kept.
            customGroupRepository.loadCustomGroupItems(groupId, userId)
                .mapNotNull { it.original as? ChaineTVEntity }
                .filter { it.sourceId == playlistId }
        } else if (groupId > 0L && AppUtils.isAllLiveGroup(database.groupDao().getGroupById(groupId))) {
            GeneralHelpers.loadVisibleChannels(userId, playlistId, applicationContext, database)
        } else if (groupId > 0L) {
            database.channelDao().findBetween(userId, playlistId, groupId)
        } else {
            database.channelDao().getChannels(userId, playlistId)
        }
        if (favorites && !hasActiveSubscription()) return emptyList()
        return channels.sortedWith(AscendingFieldComparator(18))
    }

    /**
     * Shows a list dialog over any items; label and subtitle turn an item into display text, and
     * onSelected receives the picked item after the dialog is dismissed.
     */
    fun showPickerDialog(
        titleResId: Int,
        items: List<*>,
        searchable: Boolean,
        searchHintResId: Int = R.string.ui_rechercher,
        emptyTextResId: Int = R.string.no_results_found,
        label: (Any?) -> Any?,
        subtitle: (Any?) -> Any? = IndexedCallback(26),
        filterScope: ((Any?, String) -> Boolean)? = null,
        onSelected: (Any?) -> Any?,
    ) {
        val view = LayoutInflater.from(this).inflate(
            R.layout.dialog_recording_editor_channel_picker,
            null,
            false,
        )
        val searchInput = view.findViewById<EditText>(R.id.etRecordingEditorChannelSearch)
        val channelList = view.findViewById<ListView>(R.id.lvRecordingEditorChannels)
        val emptyView = view.findViewById<TextView>(R.id.tvRecordingEditorChannelsEmpty)
        emptyView.setText(emptyTextResId)
        channelList.emptyView = emptyView
        AppUtils.applyTextSizeToViews(AppUtils.getTextSizeId(this), view)

        // visibleItems backs both the adapter and the click lookup below, and the search watcher
        // gets it together with the full list, so a clicked position maps to the row shown.
        val visibleItems = items.toMutableList()
        val adapter = OptionsAdapter(visibleItems as List<Any>, { label(it)?.toString() }, { subtitle(it)?.toString() })
        channelList.adapter = adapter

        if (searchable) {
            searchInput.visibility = View.VISIBLE
            searchInput.setHint(searchHintResId)
            searchInput.addTextChangedListener(
                FilterTextWatcher(visibleItems, items, adapter, filterScope, label, subtitle),
            )
        } else {
            searchInput.visibility = View.GONE
            (channelList.layoutParams as? ViewGroup.MarginLayoutParams)?.let { params ->
                params.topMargin = 0
                channelList.layoutParams = params
            }
        }

        // The click listener is created before the dialog exists, so it reaches the dialog through
        // this reference set just before show().
        var dialogRef: Dialog? = null
        channelList.setOnItemClickListener { _, _, position, _ ->
            dialogRef?.dismiss()
            onSelected(visibleItems[position])
        }

        val builder = DialogUtils.builder(this)
        builder.setTitle(titleResId)
        val dialog = DialogUtils.create(
            builder.setView(view),
            DialogFocusListener(channelList, searchable, searchInput, visibleItems),
        )
        dialogRef = dialog
        dialog.show()
    }

    /**
     * Moves the draft onto another channel, taking times and texts from the program airing at
     * startMillis; returns null when the channel has neither a display name nor a name.
     */
    suspend fun recordingFromProgram(
        recording: RecordingDraft,
        playlistId: Long,
        group: GroupChoice,
        channel: ChaineTVEntity,
    ): RecordingDraft? {
        val channelName = channel.displayName?.takeIf { it.isNotBlank() }
            ?: channel.name?.takeIf { it.isNotBlank() }
            ?: return null
        val program = repository.findCurrentProgram(channel.tvgId, playlistId, startMillis)
        // A program start that is missing or fails to parse, giving 0, keeps the current
        // startMillis.
        val start = program?.startTime?.let { parseDateMillis(it) }?.takeIf { it > 0L } ?: startMillis
        val end = program?.endTime?.let { parseDateMillis(it) }?.takeIf { it > start }
            ?: maxOf(endMillis, start + 60_000L)
        return recording.copy(
            playlistId = playlistId,
            channelId = channel.id,
            channelTvgId = channel.tvgId,
            groupId = group.id,
            isCustomGroupContext = group.isCustom,
            channelName = channelName,
            channelLogoUrl = StringUtils.channelLogoUrl(applicationContext, channel).takeIf { it.isNotBlank() },
            title = program?.programName?.takeIf { it.isNotBlank() } ?: channelName,
            description = program?.description?.takeIf { it.isNotBlank() } ?: recording.description,
            programStartUtcMillis = start,
            programEndUtcMillis = end,
            epgProgramId = program?.id ?: -1L,
            sourceUrl = PlaylistAuthCache.resolveChannelUrl(applicationContext, channel),
            programIconUrl = program?.extra ?: recording.programIconUrl,
        )
    }

    /**
     * Returns 0 for blank, unparsable or unparsed input, and callers treat 0 as "no value".
     */
    fun parseDateMillis(value: String): Long {
        if (value.isBlank()) return 0L
        return runCatching { (isoDateFormat as SimpleDateFormat).parse(value)?.time ?: 0L }.getOrDefault(0L)
    }

    /**
     * Opens a date picker at the given time; the chosen date goes to RecordingDateSetListener
     * together with the calendar and the callback.
     */
    fun showDateTimePicker(initialMillis: Long, onDateTimeSelected: (Any?) -> Any?) {
        val calendar = Calendar.getInstance()
        // An initial time of 0 or below opens the picker at the current time.
        calendar.timeInMillis = initialMillis.takeIf { it > 0L } ?: System.currentTimeMillis()
        val datePicker = DatePickerDialog(
            DialogUtils.themedContext(0, this),
            RecordingDateSetListener(this, calendar, onDateTimeSelected),
            calendar.get(Calendar.YEAR),
            calendar.get(Calendar.MONTH),
            calendar.get(Calendar.DAY_OF_MONTH)
        )
        DialogUtils.setupDialogWithListener(datePicker, null, true)
        datePicker.show()
    }

    /**
     * Resolves the launch intent against the database: finds the channel, or a default one when no
     * channel id was given, then fills in program data with intent extras as fallbacks.
     */
    suspend fun buildRecordingFromIntent(): RecordingDraft? {
        val userId = intent.getLongExtra(EXTRA_USER_ID, sessionManager.getActiveUserId())
        val playlistIdExtra = intent.getLongExtra(EXTRA_PLAYLIST_ID, sessionManager.getActivePlaylistId())
        val channelId = intent.getIntExtra(EXTRA_CHANNEL_ID, -1)
        // Without a known user or playlist nothing can be looked up, so loadEditorState falls back
        // to its raw-extras branch, which fails the same test.
        if (userId == -1L || playlistIdExtra == -1L) return null

        // A non-positive channel id means no channel was requested, so the first channel of a
        // default playlist and group is used.
        val selection = if (channelId <= 0) {
            resolveDefaultSelection(userId, playlistIdExtra)
        } else {
            // A channel id that is not found in this user's playlist gives null rather than a
            // draft for a missing channel.
            val ch = repository.getByChannel(channelId, userId, playlistIdExtra) ?: return null
            // The group extra takes precedence; otherwise the channel's lastSeen value is used as
            // the group id, or -1.
            val groupId = intent.getLongExtra(EXTRA_GROUP_ID, ch.lastSeen ?: -1L)
            val groupName = resolveGroupName(groupId, intent.getBooleanExtra(EXTRA_GROUP_IS_CUSTOM, false))
            val groupIsCustom = intent.getBooleanExtra(EXTRA_GROUP_IS_CUSTOM, false)
            Triple(playlistIdExtra, GroupChoice(groupId, groupName, groupIsCustom), ch)
        } ?: return null
        val resolvedPlaylistId = selection.first
        val group = selection.second
        val channel = selection.third

        val startAtMillis = intent.getLongExtra(EXTRA_PROGRAM_START_UTC_MILLIS, 0L).takeIf { it > 0L }
            ?: System.currentTimeMillis()
        val blockProgramEnd = intent.getLongExtra(EXTRA_PROGRAM_END_UTC_MILLIS, 0L)
        // The same one-hour rule as the raw-extras path: an end that is not after the start
        // becomes start plus 3,600,000 ms.
        val endAtMillis = if (blockProgramEnd > startAtMillis) blockProgramEnd else startAtMillis + 60 * 60_000L

        val blockTitle = intent.getStringExtra(EXTRA_PROGRAM_TITLE)?.takeIf { it.isNotBlank() }
        val blockDescription = intent.getStringExtra(EXTRA_PROGRAM_DESCRIPTION)?.takeIf { it.isNotBlank() }
        val blockIconUrl = intent.getStringExtra(EXTRA_PROGRAM_ICON_URL)?.takeIf { it.isNotBlank() }
        val channelNameExtra = intent.getStringExtra(EXTRA_CHANNEL_NAME)?.takeIf { it.isNotBlank() }
        val programIdFromIntent = intent.getLongExtra(EXTRA_EPG_PROGRAM_ID, -1L)
        // A non-blank tvg id extra overrides the channel's own tvg id, both for the program lookup
        // and in the saved draft.
        val lookupTvgId = intent.getStringExtra(EXTRA_CHANNEL_TVG_ID)?.takeIf { it.isNotBlank() }
            ?: channel.tvgId

        // A program passed by id only counts when it belongs to this playlist and channel.
        val programById = repository.getProgram(programIdFromIntent)
            ?.takeIf {
                it.channelId == resolvedPlaylistId &&
                    (lookupTvgId == null || lookupTvgId.isBlank() || lookupTvgId.equals(it.channelKey, ignoreCase = true))
            }
        // Without a valid program id, the program airing at the start time on this tvg id in this
        // playlist is used.
        val program = programById
            ?: repository.findCurrentProgram(lookupTvgId, resolvedPlaylistId, startAtMillis)

        // The intent's channel name ranks after the channel's display name but before its plain
        // name.
        val channelName = channel.displayName?.takeIf { it.isNotBlank() }
            ?: channelNameExtra
            ?: channel.name?.takeIf { it.isNotBlank() }
            ?: lookupTvgId?.takeIf { it.isNotBlank() }
            ?: getString(R.string.epg_channel_with_id, channel.id.toString())
        // Intent extras win again, now with the resolved group's id, when positive, ahead of the
        // channel's lastSeen value as fallback.
        val groupId = intent.getLongExtra(EXTRA_GROUP_ID, group.id.takeIf { it > 0L } ?: channel.lastSeen ?: -1L)
        val groupIsCustom = intent.getBooleanExtra(EXTRA_GROUP_IS_CUSTOM, group.isCustom)
        val channelLogoUrl = StringUtils.channelLogoUrl(applicationContext, channel).takeIf { it.isNotBlank() }
        // The title passed in the intent ranks above the program name, and the channel name is the
        // last fallback.
        val title = blockTitle ?: program?.programName?.takeIf { it.isNotBlank() }
            ?: channelName
        val description = programById?.description?.takeIf { it.isNotBlank() }
            ?: program?.description?.takeIf { it.isNotBlank() }
            ?: blockDescription
        val note = intent.getStringExtra(EXTRA_NOTE)

        val paddingStart = RecordingUtils.readMinutesPref(this, "recording_default_start_padding_minutes")
        val paddingEnd = RecordingUtils.readMinutesPref(this, "recording_default_end_padding_minutes")
        // The stored program id falls back to the raw extra, which may be -1.
        val epgProgramId = programById?.id ?: program?.id ?: programIdFromIntent
        // The URL resolved from the channel is preferred; the intent's source URL is used only
        // when that resolution yields null.
        val sourceUrl = PlaylistAuthCache.resolveChannelUrl(applicationContext, channel)
            ?: intent.getStringExtra(EXTRA_SOURCE_URL)
        val iconUrl = programById?.extra ?: program?.extra ?: blockIconUrl

        return RecordingDraft(
            userId = userId,
            playlistId = resolvedPlaylistId,
            channelId = channel.id,
            channelTvgId = lookupTvgId,
            groupId = groupId,
            isCustomGroupContext = groupIsCustom,
            channelName = channelName,
            channelLogoUrl = channelLogoUrl,
            title = title,
            description = description,
            note = note,
            programStartUtcMillis = startAtMillis,
            programEndUtcMillis = endAtMillis,
            startPaddingMinutes = paddingStart,
            endPaddingMinutes = paddingEnd,
            epgProgramId = epgProgramId,
            sourceUrl = sourceUrl,
            programIconUrl = iconUrl,
        )
    }

    /**
     * Picks a playlist, group and channel for a draft started without a channel: the requested
     * playlist or the user's first, the first real group, and that group's first channel.
     */
    suspend fun resolveDefaultSelection(userId: Long, playlistId: Long): Triple<Long, GroupChoice, ChaineTVEntity>? {
        val playlists = database.playlistDao().findByUser(userId).filter { it.playlistId > 0L }
        val playlist = playlists.firstOrNull { it.playlistId == playlistId }
            ?: playlists.firstOrNull()
            ?: return null
        val resolvedPlaylistId = playlist.playlistId
        val groups = loadGroupChoices(userId, resolvedPlaylistId)
        // Favorites and non-positive ids are skipped when possible, and a placeholder with id -1
        // is used when the playlist has no groups.
        val group = groups.firstOrNull { it.id > 0L && it.id != FAVORITES_GROUP_ID }
            ?: groups.firstOrNull()
            ?: GroupChoice(-1L, getString(R.string.recording_editor_group_unknown), false)
        val channel = loadChannelsForGroup(userId, resolvedPlaylistId, group.id, group.isCustom).firstOrNull()
            ?: database.channelDao().getChannels(userId, resolvedPlaylistId).firstOrNull()
            ?: return null
        // When no real group was found, the channel's lastSeen value becomes the group id, and its
        // name is resolved as a regular group.
        val choice = if (group.id <= 0L) {
            GroupChoice(channel.lastSeen ?: -1L, resolveGroupName(channel.lastSeen ?: -1L, false), false)
        } else {
            group
        }
        return Triple(resolvedPlaylistId, choice, channel)
    }

    /**
     * Turns a group id into a label: the favorites id gets the favorites text, unknown or missing
     * ids get the "unknown group" text, and otherwise a non-blank custom name wins over the
     * original name.
     */
    fun resolveGroupName(groupId: Long, isCustomGroupContext: Boolean): String {
        if (groupId == FAVORITES_GROUP_ID) {
            return getString(R.string.ui_favoris)
        }
        if (groupId <= 0L) return getString(R.string.recording_editor_group_unknown)
        val group = database.groupDao().getGroupById(groupId) ?: return getString(R.string.recording_editor_group_unknown)
        val customName = group.customName?.takeIf { it.isNotBlank() }
        val originalName = group.originalName?.takeIf { it.isNotBlank() }
        return when {
            isCustomGroupContext && customName != null -> customName  // Preferisci CUSTOM se si è al contesto custom
            !isCustomGroupContext && customName != null -> customName  // O comunque se disponibile
            else -> originalName ?: getString(R.string.recording_editor_group_unknown)
        }
    }

    /**
     * Any exception while checking the subscription counts as not subscribed.
     */
    fun hasActiveSubscription(): Boolean {
        return runCatching { PremiumManager.getInstance(applicationContext).isPremiumActive() }.getOrDefault(false)
    }

    // ----------------------------- Folder Chooser ----------------------------

    fun openFolderChooser() {
        if (hasAllFilesAccess()) {
            openStorageBrowser()
            return
        }
        val choices = ArrayList<RecordingFolderChoice>()
        RecordingUtils.getRecordingDirs(this).forEach { dir ->
            val path = dir.absolutePath
            val label = RecordingUtils.getStorageDescription(this, dir)
            choices += RecordingFolderChoice(
                title = label,
                subtitle = path,
                action = FolderKind.APP_DIRECTORY,
                path = path,
            )
        }

        // With no recording directories, no dialog is shown at all.
        if (choices.isEmpty()) return
        showPickerDialog(
            titleResId = R.string.recording_editor_field_folder,
            items = choices,
            searchable = false,
            label = IndexedCallback(27),
            subtitle = IndexedCallback(28),
            onSelected = RecordingEditorCallback(this, 5),
        )
    }

    /**
     * Starts folder browsing: several storage roots are offered in a picker, a single root opens
     * directly, and with none a fallback start folder is chosen.
     */
    fun openStorageBrowser() {
        val storageItems = listStorageBrowseItems()
        if (storageItems.isEmpty()) {
            // Fallback order: the configured folder when it is a readable local directory, then
            // the first readable recording directory if all-files access is held, then external
            // storage's Downloads folder, the external root, and finally the default recording
            // directory.
            val configuredFolder = recordingFolder?.takeIf { it.isNotBlank() }
                ?.let { folderFromValue(it) }
                ?.takeIf { it.exists() && it.isDirectory && it.canRead() }
            if (configuredFolder != null) {
                browseFolderWithAccess(configuredFolder)
                return
            }
            if (hasAllFilesAccess()) {
                val root = RecordingUtils.getAllRecordingDirs(this)
                    .firstOrNull { it.exists() && it.isDirectory && it.canRead() }
                if (root != null) {
                    browseFolderWithAccess(root)
                    return
                }
            }
            val external: File? = Environment.getExternalStorageDirectory()
            val target = if (external != null && external.exists() && external.isDirectory && external.canRead()) {
                File(external, Environment.DIRECTORY_DOWNLOADS)
                    .takeIf { it.exists() && it.isDirectory && it.canRead() }
                    ?: external
            } else {
                defaultRecordingDir()
            }
            browseFolderWithAccess(target)
            return
        }
        // A single root whose path is null still falls through to the picker.
        if (storageItems.size == 1) {
            val path = storageItems.first().path
            if (path != null) {
                browseFolderWithAccess(File(path))
                return
            }
        }
        showPickerDialog(
            titleResId = R.string.recording_editor_field_folder,
            items = storageItems,
            searchable = false,
            label = FieldExtractor(1),
            subtitle = FieldExtractor(2),
            onSelected = RecordingEditorCallback(this, 7),
        )
    }

    /**
     * Lists every recording directory as a storage root, with the path as title; the description
     * becomes the subtitle only when it is non-blank and differs from the path.
     */
    fun listStorageBrowseItems(): ArrayList<RecordingFolderChoice> {
        val dirs = RecordingUtils.getAllRecordingDirs(this)
        return dirs.mapTo(ArrayList()) {
            val path = it.absolutePath
            val label = RecordingUtils.getStorageDescription(this, it)
                .takeIf { value -> value.isNotBlank() && value != path }
            RecordingFolderChoice(
                title = path,
                subtitle = label,
                action = FolderKind.STORAGE_ROOT,
                path = path,
            )
        }
    }

    /**
     * Falls back to the app's private files directory when the recording directory is missing or
     * unreadable.
     */
    fun defaultRecordingDir(): File {
        return RecordingUtils.getRecordingDirectory(this)
            .takeIf { it.exists() && it.isDirectory && it.canRead() }
            ?: filesDir
    }

    /**
     * Shows one level of the folder browser: the current folder, the only selectable entry, then
     * its readable parent and readable subfolders as navigation entries.
     */
    fun browseFolderWithAccess(folder: File) {
        // An unusable folder is replaced by the default recording directory, so the browser always
        // has a readable start.
        val start = folder.takeIf { it.exists() && it.isDirectory && it.canRead() }
            ?: defaultRecordingDir()

        val browseItems = ArrayList<RecordingFolderBrowserEntry>()
        browseItems.add(RecordingFolderBrowserEntry(
            directory = start,
            title = start.absolutePath,
            subtitle = getString(R.string.recording_editor_folder_browser_select_current),
            selectDirectory = true
        ))

        val parent = start.parentFile
        if (parent != null && parent.exists() && parent.isDirectory && parent.canRead()) {
            browseItems.add(RecordingFolderBrowserEntry(
                directory = parent,
                title = getString(R.string.recording_editor_folder_browser_parent),
                subtitle = parent.absolutePath,
                selectDirectory = false
            ))
        }

        // listFiles() can return null for an unreadable directory, in which case no child entries
        // are added.
        start.listFiles()
            ?.filter { it.isDirectory && it.canRead() }
            ?.sortedWith(AscendingFieldComparator(19))
            ?.forEach { child ->
                browseItems += RecordingFolderBrowserEntry(
                    directory = child,
                    title = child.name,
                    subtitle = child.absolutePath,
                    selectDirectory = false
                )
            }

        showPickerDialog(
            titleResId = R.string.recording_editor_field_folder,
            items = browseItems,
            searchable = false,
            label = IndexedCallback(29),
            subtitle = FieldExtractor(0),
            onSelected = RecordingEditorCallback(this, 6),
        )
    }

    /**
     * Returns the chosen folder as a URI only when it is a content URI; local paths and a null
     * folder give null.
     */
    fun selectedFolderTreeUri(): Uri? {
        val raw = recordingFolder ?: return null
        val uri = runCatching { Uri.parse(raw) }.getOrNull()
        return uri?.takeIf { it.scheme.equals("content", ignoreCase = true) }
    }

    /**
     * Returns a local path for the chosen folder: blank gives the default directory's path,
     * "file:" URIs give their path, any other scheme such as content gives null, and a plain path
     * like "/storage/x/Rec" has no scheme and is returned unchanged.
     */
    fun recordingFolderPath(): String? {
        val normalized = recordingFolder?.trim() ?: ""
        if (normalized.isBlank()) {
            return RecordingUtils.getRecordingDirectory(this).absolutePath
        }
        val uri = runCatching { Uri.parse(normalized) }.getOrNull()
        if (uri != null) {
            val scheme = uri.scheme
            if (scheme != null && scheme.isNotBlank()) {
                return if (uri.scheme.equals("file", ignoreCase = true)) uri.path else null
            }
        }
        return normalized
    }

    /**
     * Before Android 11, or when all-files access is already held, the action runs at once;
     * otherwise it is stored and a dialog asks for the permission.
     */
    fun runWithAllFilesAccess(action: () -> Any?) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && !hasAllFilesAccess()) {
            pendingPermissionAction = action
            val builder = DialogUtils.builder(this)
            builder.setTitle(R.string.recording_all_files_permission_title)
            builder.setMessage(R.string.recording_all_files_permission_message)
            DialogUtils.create(
                builder.setPositiveButton(R.string.recording_all_files_permission_button, RecordingDialogClickListener(this, 3))
                    .setNegativeButton(R.string.recording_editor_action_cancel, RecordingDialogClickListener(this, 4)),
                null,
            ).show()
            return
        }
        action.invoke()
    }

    /**
     * Asks for all-files access only on Android 11 and later, when the folder is a local path
     * outside the app's recording directories; content URIs and blank values make folderFromValue
     * return null and never ask.
     */
    fun ensureFolderAccess(folder: String?, action: () -> Any?) {
        // The action is wrapped together with the folder, and the wrapper is what runs, whether at
        // once or after the permission step.
        val guardedAction = DispatchFunction(this, folder, action, 8)
        var needsAllFilesAccess = false
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && folder != null && folder.isNotBlank()) {
            val file = folderFromValue(folder)
            if (file != null) {
                needsAllFilesAccess = !RecordingUtils.isInRecordingDir(this, file)
            }
        }
        if (needsAllFilesAccess && !hasAllFilesAccess()) {
            runWithAllFilesAccess(guardedAction)
            return
        }
        guardedAction.invoke()
    }

    /**
     * Reports whether any folder picker can be offered: a real OPEN_DOCUMENT_TREE handler, or
     * failing that any candidate from resolveFolderPickerIntents.
     */
    fun canOpenDocumentTree(): Boolean {
        val info = packageManager.resolveActivity(
            Intent(Intent.ACTION_OPEN_DOCUMENT_TREE),
            PackageManager.MATCH_DEFAULT_ONLY,
        )
        if (info != null) {
            val activityInfo = info.activityInfo
            val pkg = activityInfo?.packageName ?: ""
            val cls = activityInfo?.name ?: ""
            // A resolved activity from a framework stub package or a DocumentsStub class counts as
            // no handler.
            if (!pkg.contains("frameworkpackagestubs") && !cls.contains("DocumentsStub")) {
                return true
            }
        }
        return resolveFolderPickerIntents().isNotEmpty()
    }

    /**
     * Lists the non-stub activities that can pick a directory through OPEN_DOCUMENT or PICK,
     * one candidate per distinct intent.
     */
    fun resolveFolderPickerIntents(): ArrayList<RecordingFolderPickerCandidate> {
        val openDocument = Intent(Intent.ACTION_OPEN_DOCUMENT).apply {
            addCategory(Intent.CATEGORY_OPENABLE)
            type = "vnd.android.document/directory"
            addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        val pick = Intent(Intent.ACTION_PICK).apply {
            type = "vnd.android.document/directory"
            addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }

        val candidates = ArrayList<RecordingFolderPickerCandidate>()
        for (intent in listOf(openDocument, pick)) {
            packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)
                .filter { info ->
                    val pkg = info.activityInfo?.packageName ?: ""
                    val cls = info.activityInfo?.name ?: ""
                    !pkg.contains("frameworkpackagestubs") && !cls.contains("DocumentsStub")
                }
                .mapNotNullTo(candidates) { info ->
                    info.activityInfo?.let { activityInfo ->
                        val explicitIntent = Intent(intent)
                        explicitIntent.setComponent(ComponentName(activityInfo.packageName, activityInfo.name))
                        RecordingFolderPickerCandidate(
                            explicitIntent,
                            intent.action == Intent.ACTION_OPEN_DOCUMENT,
                        )
                    }
                }
        }

        val seen = HashSet<String>()
        // Duplicates are found by the intent's URI form; HashSet.add returns false for a repeat,
        // so only the first of identical intents stays.
        return candidates.filterTo(ArrayList()) { seen.add(it.intent.toUri(Intent.URI_INTENT_SCHEME)) }
    }

    /**
     * Launches the first candidate that starts without throwing and returns true; returns false
     * when every launch threw.
     */
    fun tryLaunchPicker(candidates: ArrayList<RecordingFolderPickerCandidate>): Boolean {
        for (picker in candidates) {
            try {
                // Il risultato dello specifico candidato determina quale grant viene chiesto al callback,
                // quindi va settato prima del launch.
                persistableGrants = picker.persistablePermission
                folderPickerLauncher.launch(picker.intent)
                // Set only after a launch that did not throw; onResume clears it again.
                isFolderPickerActive = true
                return true
            } catch (e: Exception) {
                // Try next candidate
            }
        }
        return false
    }

    /**
     * Accepts a picked folder and stores it in recordingFolder when it is usable, returning
     * whether it was stored.
     */
    fun acceptSelectedFolderIntent(data: Intent?, rawValue: String): Boolean {
        val selectedUri = runCatching { Uri.parse(rawValue) }.getOrNull()
        if (selectedUri != null && selectedUri.scheme.equals("content", ignoreCase = true)) {
            // A content URI that maps to a filesystem path is handled as that local path instead,
            // through the recursive call.
            val path = uriToPath(selectedUri)
            if (path != null) {
                return acceptSelectedFolderIntent(null, path)
            }
            if (persistableGrants) {
                // The grant bits from the result intent are masked, and a fixed default is used
                // when none remain; a failing request is ignored.
                val flags = (data?.flags ?: 0) and 3
                runCatching {
                    contentResolver.takePersistableUriPermission(selectedUri, if (flags != 0) flags else 3)
                }
            }
            val document = PlaylistCloner.forTreeUri(this, selectedUri)
            val documentUri = document.uri
            val documentContext = document.context
            var cursor: Cursor? = null
            // The document counts as existing only when a query for its id returns at least one
            // row; a throwing query counts as absent, and the cursor is closed either way.
            val exists = try {
                cursor = documentContext.contentResolver.query(documentUri, arrayOf("document_id"), null, null, null)
                (cursor?.count ?: 0) > 0
            } catch (e: Exception) {
                false
            } finally {
                JsonUtil.closeQuietly(cursor)
            }
            // Only a directory document can be stored; files and missing documents fall through to
            // return false.
            if (exists && "vnd.android.document/directory" == JsonUtil.queryString(documentContext, documentUri, "mime_type")) {
                // Writable when a write grant is held and the provider allows writes or child creation.
                val writable = if (documentContext.checkCallingOrSelfUriPermission(documentUri, 2) == 0) {
                    val mimeType = JsonUtil.queryString(documentContext, documentUri, "mime_type")
                    val flags = JsonUtil.queryLong(documentContext, documentUri, "flags", 0L).toInt()
                    !TextUtils.isEmpty(mimeType) && ((flags and 4) != 0 ||
                        "vnd.android.document/directory" == mimeType && (flags and 8) != 0 ||
                        !TextUtils.isEmpty(mimeType) && (flags and 2) != 0)
                } else {
                    false
                }
                if (writable) {
                    recordingFolder = selectedUri.toString()
                    return true
                }
            }
        } else {
            var path: String? = rawValue
            if (selectedUri != null && selectedUri.scheme.equals("file", ignoreCase = true)) {
                path = selectedUri.path
            }
            val normalized = path?.trim() ?: ""
            if (normalized.isNotBlank()) {
                val candidate = File(normalized)
                var folder: File? = candidate
                // A path that is not a directory becomes its parent when it is an existing file or
                // has an extension: "/storage/x/Rec/show.ts" becomes "/storage/x/Rec", while
                // "/storage/x/NewDir" stays as the folder to create.
                if (!candidate.isDirectory) {
                    if (candidate.exists()) {
                        folder = candidate.parentFile
                    } else if (normalized.substringAfterLast('.', "").isNotBlank()) {
                        folder = candidate.parentFile
                    }
                }
                // The folder is created when missing and must end up a writable directory;
                // otherwise nothing is stored.
                if (folder != null && (folder.exists() || folder.mkdirs()) && folder.isDirectory && folder.canWrite()) {
                    recordingFolder = folder.absolutePath
                    return true
                }
            }
        }
        return false
    }

    companion object {
        /** Flags value read by the editor's callbacks and listeners; no flag is set. */
        const val DEFAULT_FLAGS = 0
        /**
         * Intent extra keys read by this screen; the recording id key is also used for the result
         * intent.
         */
        private const val EXTRA_RECORDING_ID = "extra_recording_id"
        private const val EXTRA_USER_ID = "extra_user_id"
        private const val EXTRA_PLAYLIST_ID = "extra_playlist_id"
        private const val EXTRA_CHANNEL_ID = "extra_channel_id"
        private const val EXTRA_CHANNEL_TVG_ID = "extra_channel_tvg_id"
        private const val EXTRA_GROUP_ID = "extra_group_id"
        private const val EXTRA_GROUP_IS_CUSTOM = "extra_is_custom_group_context"
        private const val EXTRA_CHANNEL_NAME = "extra_channel_name"
        private const val EXTRA_CHANNEL_LOGO_URL = "extra_channel_logo_url"
        private const val EXTRA_PROGRAM_TITLE = "extra_program_title"
        private const val EXTRA_PROGRAM_DESCRIPTION = "extra_program_description"
        private const val EXTRA_PROGRAM_START_UTC_MILLIS = "extra_program_start_utc_millis"
        private const val EXTRA_PROGRAM_END_UTC_MILLIS = "extra_program_end_utc_millis"
        private const val EXTRA_PROGRAM_ICON_URL = "extra_program_icon_url"
        private const val EXTRA_NOTE = "extra_note"
        private const val EXTRA_EPG_PROGRAM_ID = "extra_epg_program_id"
        private const val EXTRA_SOURCE_URL = "extra_source_url"

        /**
         * Bundle keys for the padding texts written in onSaveInstanceState.
         */
        private const val STATE_START_PADDING = "recording_editor_start_padding"
        private const val STATE_END_PADDING = "recording_editor_end_padding"

        /** Id of the virtual "Favorites" group. */
        private const val FAVORITES_GROUP_ID = -999L

        @JvmStatic
        fun folderValueFromUri(uri: Uri): String? {
            if (uri.scheme.equals("file", ignoreCase = true)) {
                val path = uri.path
                if (path != null && path.isNotBlank()) {
                    return path
                }
            } else {
                if (uri.scheme.equals("content", ignoreCase = true)) {
                    // A tree URI is kept as it is, since it already names a folder tree.
                    if (DocumentsContract.isTreeUri(uri)) {
                        return uri.toString()
                    }
                    val path = uriToPath(uri)
                    if (path != null) {
                        return path
                    }
                    // For a single-document URI a tree URI is built from its authority and
                    // document id; a URI that has no document id makes this null and the raw
                    // string is returned.
                    val treeUri = runCatching {
                        DocumentsContract.buildTreeDocumentUri(uri.authority, DocumentsContract.getDocumentId(uri))
                    }.getOrNull()
                    if (treeUri != null) {
                        return treeUri.toString()
                    }
                    return uri.toString()
                }
                val value = uri.toString()
                if (value.isNotBlank()) {
                    return value
                }
            }
            return null
        }

        @JvmStatic
        fun folderFromValue(value: String?): File? {
            var normalized: String? = value?.trim() ?: ""
            if (normalized!!.isBlank()) return null
            val uri = runCatching { Uri.parse(normalized) }.getOrNull()
            if (uri != null && uri.scheme.equals("content", ignoreCase = true)) return null
            if (uri != null && uri.scheme.equals("file", ignoreCase = true)) {
                normalized = uri.path
            } else if (uri != null) {
                val scheme = uri.scheme
                if (scheme != null && scheme.isNotBlank()) {
                    normalized = null
                }
            }
            val path = normalized?.trim() ?: ""
            if (path.isBlank()) return null
            val candidate = File(path)
            var folder: File? = candidate
            // Same rule as acceptSelectedFolderIntent: an existing file or a name with an
            // extension maps to its parent directory.
            if (!candidate.isDirectory) {
                if (candidate.exists()) {
                    folder = candidate.parentFile
                } else if (path.substringAfterLast('.', "").isNotBlank()) {
                    folder = candidate.parentFile
                }
            }
            return folder
        }

        @JvmStatic
        fun uriToPath(uri: Uri): String? {
            val decoded = Uri.decode(uri.path ?: "").takeIf { it.isNotBlank() } ?: return null
            val storageIndex = decoded.indexOf("/storage/")
            if (storageIndex >= 0) {
                // "/tree/x/storage/1A2B/Rec" gives "/storage/1A2B/Rec", cut from where the marker
                // starts.
                return decoded.substring(storageIndex)
            }
            val sdcardIndex = decoded.indexOf("/sdcard/")
            if (sdcardIndex >= 0) {
                // Skipping 7 characters keeps the slash after "/sdcard", so ".../sdcard/Movies"
                // gives "/Movies" under the external storage directory.
                val relative = decoded.substring(sdcardIndex + 7).trimStart(*charArrayOf())
                return File(Environment.getExternalStorageDirectory(), relative).absolutePath
            }
            val primaryIndex = decoded.indexOf("primary:")
            if (primaryIndex >= 0) {
                // Skipping the 8 characters of "primary:" turns "primary:Movies/Rec" into
                // "Movies/Rec" under the external storage directory.
                val relative = decoded.substring(primaryIndex + 8).trimStart(*charArrayOf())
                return File(Environment.getExternalStorageDirectory(), relative).absolutePath
            }
            return null
        }

        @JvmStatic
        fun applyDitherRecursively(view: View) {
            view.background?.mutate()?.setDither(true)
            if (view is ViewGroup) {
                for (i in 0 until view.childCount) {
                    applyDitherRecursively(view.getChildAt(i))
                }
            }
        }

        @JvmStatic
        fun hasAllFilesAccess(): Boolean {
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && Environment.isExternalStorageManager()
        }
    }
}
