/*
 * Routes a view click to one of many separate UI actions, chosen by an integer kind fixed when the
 * listener is built. The dispatcher stores only its target and kind. onClick casts the target to
 * the type that kind expects, then reads and writes that target's own fields, such as open-dialog
 * references, adapters, view models and input views. Several branches open a dialog and hand it to
 * DialogUtils helpers along with listener objects that are also built from a target plus a kind
 * number. Any kind without its own branch, such as 15 or 22, ends in the final branch, which
 * expects a PlaylistManagementActivity.
 */
package app.ui

import android.app.AlertDialog
import android.net.ConnectivityManager
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.content.Context
import com.google.android.gms.tasks.OnCompleteListener
import com.google.firebase.auth.AuthResult
import app.callbacks2.DialogClickListener
import app.callbacks2.DialogDismissListener
import app.callbacks2.ForwardingCallback
import app.callbacks2.ShowHandler
import app.contentmanagement.PlaylistContentManagementUiState
import app.core.AppUtils
import app.core.PlaylistUtils
import app.dao.SessionUpdateHelper
import app.epg3.CallbackDispatcher
import app.epg3.ChannelVisibilityViewHolder
import app.epg3.ContentActionHandler
import app.epg3.GlobalSearchCallback
import app.epg3.GlobalSearchListener
import app.epg3.GroupHeaderViewHolder
import app.epg3.GroupListViewHolder
import app.epg3.MoreInfoCallbacks
import app.epg3.AnimatedViewHolder
import app.epg3.SettingsViewHolder
import app.grid.RowGridModel
import app.grid.RowGridOverlay
import app.playlist.ConnectionState
import app.jaldavik.JaldaVik
import app.sports.ChoiceIndexListener
import app.sports.DialogShowListener
import app.sports.DismissDispatcher
import app.sports.DismissListener
import app.sports.SportsPreviewController
import sportscenter.CalendarControls
import app.ui2.BackupSelectionDialog
import ui.DialogUtils
import app.ui2.EditTextFocusTask
import app.ui2.MultiTypeAdapter
import app.watchnext.TvHomeSync
import com.albevo.wave_iptv.ActorDetailsActivity
import com.albevo.wave_iptv.BaseActivity
import com.albevo.wave_iptv.ChannelVisibilityListFragment
import com.albevo.wave_iptv.ConnectionTestFragment
import com.albevo.wave_iptv.ContentMoreInfoActivity
import com.albevo.wave_iptv.EpgChannelAssignmentCatalogFragment
import com.albevo.wave_iptv.GlobalSearchActivity
import com.albevo.wave_iptv.GroupListFragment
import com.albevo.wave_iptv.LoginActivity
import com.albevo.wave_iptv.PlaylistContentManagementFragment
import com.albevo.wave_iptv.PlaylistManagementActivity
import com.albevo.wave_iptv.entity.PlaylistEntity
import com.google.android.material.datepicker.MaterialDatePicker
import com.albevo.wave_iptv.mywave.MyWaveSettingsFragment
import com.albevo.wave_iptv.onboarding.AppIntroActivity
import com.albevo.wave_iptv.onboarding.slides.IdConnectionFragment
import com.albevo.wave_iptv.onboarding.slides.UrlConnectionFragment
import com.albevo.wave_iptv.ui.dialogs.EpgSourceQrDialogFragment
import com.albevo.wavetvplayer.R
import java.util.Collections
import kotlin.jvm.internal.Ref

/**
 * One listener class serves every action. target must be an instance of the type that kind's
 * branch casts to. Otherwise onClick fails with a ClassCastException on the first cast.
 */
class TargetClickDispatcher(val target: Any, val kind: Int) : View.OnClickListener {
    /**
     * Builds a kind 19 dispatcher around the EditText. Only the EditText is stored as target, and
     * the fragment argument is not kept.
     */
    constructor(fragment: EpgChannelAssignmentCatalogFragment, editText: EditText) : this(editText, 19)

    /**
     * Checks kind once per click and runs exactly one branch. No branch returns a value, and only
     * the two early returns in kind 23 stop a branch partway.
     */
    override fun onClick(view: View) {
            when (kind) {
                0 -> {
                    val fragment = target as MyWaveOrderViewHolder
                    // The drag listener can be null, and in that case the click does nothing.
                    val dragListener = fragment.adapter.dragStartListener
                    if (dragListener != null) {
                        // The position is read at click time, not at bind time, so it reflects any
                        // moves the adapter has made since binding.
                        val position = fragment.bindingAdapterPosition
                        dragListener.select(position)
                    }
                }

                1 -> {
                    val fragment = target as MyWaveSettingsFragment
                    // Every key in the fragment's own preferences is cleared first, so
                    // reloadSettings further down reads default values.
                    fragment.prefs.edit().clear().apply()
                    val context = fragment.requireContext().applicationContext
                    // The TV home flag is kept in a separate preference file, so clearing prefs
                    // does not remove it. It is removed here by itself.
                    context.getSharedPreferences("TvHomePreferences", Context.MODE_PRIVATE).edit().remove("tv_home_enabled")
                        .apply()
                    // The TV home sync is requested only after both preference stores have been
                    // reset. The string labels the reason for the request.
                    TvHomeSync.requestSync(
                        fragment.requireContext().applicationContext,
                        "my_wave_reset_defaults",
                        false,
                        false
                    )
                    // The screen is reloaded before the toast appears, so the confirmation shows
                    // over settings that already display their defaults.
                    fragment.reloadSettings()
                    PlaylistUtils.makeWaveToast(
                        fragment.requireContext(),
                        fragment.getString(R.string.prefs_my_wave_reset_done),
                        0
                    ).show()
                }

                2 -> {
                    val r = target as Runnable
                    r.run()
                }

                3 -> {
                    val helper = target as CalendarControls
                    val view = helper.button as Button
                    // The picker opens only when the button is on screen and attached to a window,
                    // and only when there is at least one date to choose.
                    if (view.isShown && view.isAttachedToWindow && helper.dates.isNotEmpty()) {
                        val existing = helper.pickerDialog
                        // Reusing helper.pickerDialog stops a second click from stacking a new
                        // picker on top of one that is already showing.
                        if (existing == null || !existing.isShowing) {
                            // The dates are copied into a list, so the indexes given to the dialog
                            // and to its click listener point at the same entries.
                            val dates = helper.dates.toList()
                            // If the selected date is not in the list, indexOf returns -1 and the
                            // result is clamped to 0. For example, with dates [a, b, c] and
                            // selected date d, the first entry a is checked.
                            val checked = dates.indexOf(helper.selectedDate).coerceAtLeast(0)

                            val dialogContext = DialogUtils.createThemedDialog(0, view.context)
                            val builder =
                                androidx.appcompat.app.AlertDialog.Builder(dialogContext, R.style.TransparentDialogTheme)
                            builder.setTitle(R.string.sports_calendar_choose_date)
                            // The labels come from helper.formatDate, but the click listener
                            // receives the raw dates list. A choice at index i therefore refers to
                            // dates[i].
                            builder.setSingleChoiceItems(
                                dates.map { helper.formatDate(it) }.toTypedArray<CharSequence>(),
                                checked,
                                androidx.media3.ui.MultiDialogClickListener(dates, helper, 1)
                            )
                            val listener = DialogShowListener(checked)
                            val dialog = builder.create()
                            DialogUtils.setupDialog(dialog, listener)
                            // The dismiss callback is given both the helper and the dialog, and
                            // the dialog is stored in pickerDialog just before show. This is the
                            // reference that the guard above tests.
                            DialogUtils.setDismissCallback(dialog, DismissDispatcher(helper, dialog, 0))
                            helper.pickerDialog = dialog
                            dialog.show()
                        }
                    }
                }

                4 -> {
                    val controller = target as SportsPreviewController
                    val item = controller.state
                    if (item != null) {
                        controller.play(item)
                    }
                }

                5 -> {
                    val fragment = target as JaldaVik
                    val list = fragment.playlists
                    val fragmentTag = fragment.fragment
                    // All guards must pass before the chooser opens. The host must be active and
                    // resumed, no load or overlay may be in progress, no popup may already be
                    // open, and there must be at least two playlists. With only one playlist the
                    // click is ignored.
                    if (fragment.isActive() && fragmentTag.isResumed && !fragment.loading && !fragment.overlay.active && list.size > 1 && fragment.popup == null) {
                        // The dialog works on a copy, so the names array and the listener's list
                        // keep the same order even if fragment.playlists changes while the dialog
                        // is open.
                        val ordered = ArrayList(list)
                        val names = arrayOfNulls<CharSequence>(ordered.size)
                        // checked stays -1 when no playlist matches the active id. With -1, the
                        // single-choice list opens with no row checked.
                        var checked = -1
                        for (i in ordered.indices) {
                            val item = ordered[i] as PlaylistEntity
                            names[i] = fragment.displayName(item)
                            // The entry whose id equals the store's active playlist id is checked.
                            // If ids repeat, the last match wins because the loop does not break.
                            if (item.playlistId == fragment.playlistStore.activePlaylistId) {
                                checked = i
                            }
                        }
                        val builder = DialogUtils.createBuilder(fragmentTag.requireContext())
                        builder.setTitle(R.string.dialog_choisir_playlist_active)
                        builder.setSingleChoiceItems(names, checked, androidx.media3.ui.MultiDialogClickListener(fragment, ordered, 2))
                        builder.setNegativeButton(R.string.btn_annuler, null)
                        val popup = DialogUtils.buildDialog(builder, null)
                        // The popup is stored before show, so the popup == null guard blocks a
                        // second chooser during this one's lifetime.
                        fragment.popup = popup
                        DialogUtils.setDismissCallback(popup, DismissListener(fragment, 1))
                        popup.show()
                    }
                }

                6 -> {
                    val picker = target as MaterialDatePicker<*>
                    // The library step reads the picker's date selector (its private getDateSelector());
                    // the public getSelection() reads it the same way.
                    picker.selection
                    throw NullPointerException()
                }

                7 -> {
                    val activity = target as AppIntroActivity
                    val pattern = AppIntroActivity.HTTP_ERROR_CODE_PATTERN
                    activity.confirmStopLoading()
                }

                8 -> {
                    val fragment = target as IdConnectionFragment
                    // The three fields are trimmed and then checked in order: server URL,
                    // username, password. Only the first empty field gets an error and focus. For
                    // example, if the URL and password are both empty, only the URL field is
                    // flagged.
                    val url = kotlin.collections.unsigned.CommonHelpers.trimmedText(fragment.serverUrlEdit)
                    val username = kotlin.collections.unsigned.CommonHelpers.trimmedText(fragment.usernameEdit)
                    val password = kotlin.collections.unsigned.CommonHelpers.trimmedText(fragment.passwordEdit)
                    if (url.isEmpty()) {
                        fragment.serverUrlEdit.setError(fragment.getString(R.string.error_server_url_required))
                        fragment.serverUrlEdit.requestFocus()
                    } else if (username.isEmpty()) {
                        fragment.usernameEdit.setError(fragment.getString(R.string.error_username_required))
                        fragment.usernameEdit.requestFocus()
                    } else if (password.isEmpty()) {
                        fragment.passwordEdit.setError(fragment.getString(R.string.error_password_required))
                        fragment.passwordEdit.requestFocus()
                    } else {
                        // This runs only when all three trimmed values are non-empty.
                        fragment.connectionPresenter.logMethodSelected("xtream")
                    }
                }

                9 -> {
                    val fragment = target as UrlConnectionFragment
                    val url = kotlin.collections.unsigned.CommonHelpers.trimmedText(fragment.urlInput)
                    if (url.isEmpty()) {
                        fragment.urlInput.setError(fragment.getString(R.string.error_url_required))
                        fragment.urlInput.requestFocus()
                    } else if (!url.startsWith("http://") && !url.startsWith("https://")) {
                        fragment.urlInput.setError(fragment.getString(R.string.error_url_invalid_format))
                        fragment.urlInput.requestFocus()
                    } else {
                        // The extension check uses lowercase text, so both "list.M3U" and
                        // "list.m3u8" count as containing ".m3u".
                        val lower = url.lowercase()
                        // Only a warning: the connection still goes ahead
                        if (!lower.contains(".m3u")) {
                            fragment.urlInput.setError(fragment.getString(R.string.warning_url_not_m3u))
                        }
                        fragment.connectionStore.logMethodSelected("url")
                    }
                }

                10 -> {
                    val fragment = target as EpgSourceQrDialogFragment
                    // isAdded guards against clicks that arrive after the dialog has left its
                    // fragment manager. The state-loss variant does not throw if the host has
                    // already saved its state.
                    if (fragment.isAdded) {
                        fragment.dismissAllowingStateLoss()
                    }
                }

                11 -> {
                    val dialog = target as BackupSelectionDialog
                    val list = dialog.viewModel
                    val position = list.availableEntries
                    // With no pending entries, the click cancels the dialog. Otherwise the pending
                    // value is cleared before refresh, so the next click with nothing new pending
                    // cancels.
                    if (position == null) {
                        dialog.dialog.cancel()
                    } else {
                        list.availableEntries = null
                        dialog.refresh(position)
                    }
                }

                12 -> {
                    val overlay = target as RowGridOverlay
                    overlay.hide()
                }

                13 -> {
                    val activity = target as ActorDetailsActivity
                    val textView = activity.bioView
                    val biography = textView.text
                    // Empty or null biography text opens nothing, so the click is ignored until a
                    // biography has been shown.
                    if (!TextUtils.isEmpty(biography)) {
                        val text = biography.toString()
                        val inflater = activity.layoutInflater
                        val dialogView = inflater.inflate(R.layout.dialog_actor_biography, null)
                        val tvTitle = dialogView.findViewById<TextView>(R.id.tvDialogBiographyTitle)
                        val tvName = dialogView.findViewById<TextView>(R.id.tvDialogActorName)
                        val tvBiography = dialogView.findViewById<TextView>(R.id.tvDialogBiographyBody)
                        val ivPoster = dialogView.findViewById<ImageView>(R.id.ivDialogPoster)
                        val scrollView = dialogView.findViewById<View>(R.id.scrollDialogBiography)
                        val btnClose = dialogView.findViewById<Button>(R.id.btnDialogBiographyClose)

                        // Each view from the layout is null-checked, so a layout without one of
                        // these ids still opens the dialog without that part.
                        if (tvTitle != null) {
                            tvTitle.setText(activity.getString(R.string.ui_biographie))
                        }
                        if (tvName != null) {
                            val nameText = activity.actorNameView?.text
                            // An empty or missing actor name hides the name row instead of showing
                            // a blank line.
                            if (TextUtils.isEmpty(nameText)) {
                                tvName.visibility = View.GONE
                            } else {
                                tvName.text = nameText
                            }
                        }
                        tvBiography?.text = text
                        if (ivPoster != null) {
                            val profileUrl = activity.profileUrl
                            // The poster loads only when a profile URL is present. Glide shows the
                            // person icon while loading and also on failure, and it caches on disk
                            // by its automatic strategy.
                            if (!TextUtils.isEmpty(profileUrl)) {
                                val options = com.bumptech.glide.request.RequestOptions().centerCrop()
                                    .placeholder(R.drawable.ic_person_outline)
                                    .error(R.drawable.ic_person_outline)
                                    .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.AUTOMATIC)
                                com.bumptech.glide.Glide.with(activity).load(profileUrl).apply(options).into(ivPoster)
                                ivPoster.visibility = View.VISIBLE
                            } else {
                                ivPoster.visibility = View.GONE
                            }
                        }

                        val builder = androidx.appcompat.app.AlertDialog.Builder(activity, R.style.AlertDialogTheme)
                        builder.setView(dialogView)
                        // The show handler receives the activity and the scroll view. It is
                        // attached through setupDialog before show, so it is in place when the
                        // dialog first appears.
                        val handler = ShowHandler(activity, scrollView, 5)
                        val focusTrapMode = DialogUtils.focusedViews
                        val shownDialog = builder.create()
                        DialogUtils.setupDialog(shownDialog, handler)
                        // The close button gets its dismiss listener only when the layout provides
                        // it. Otherwise the dialog is closed the usual ways.
                        if (btnClose != null) {
                            btnClose.setOnClickListener(
                                DialogDismissListener(
                                    shownDialog,
                                    3
                                )
                            )
                        }
                        shownDialog.show()
                    }
                }

                14 -> {
                    val activity = target as BaseActivity
                    val code = BaseActivity.ZERO_CODE
                    activity.dismissExitDialog()
                }

                16 -> {
                    val holder = target as ChannelVisibilityViewHolder
                    val adapter = holder.adapter
                    // The adapter owner may be null, and then the click is dropped.
                    val viewHolder = adapter.owner as ChannelVisibilityListFragment?
                    if (viewHolder != null) {
                        val position = holder.bindingAdapterPosition
                        val list = viewHolder.channels
                        // bindingAdapterPosition is -1 for a holder that is no longer bound. The
                        // range check rejects that value and any position past the end of the
                        // channel list.
                        if (position >= 0 && position < list.size) {
                            val item = list[position]
                            // The item's current visible flag is passed along with its position,
                            // so toggleChannel can work out the new state from the value the user
                            // saw.
                            viewHolder.toggleChannel(position, item.visible)
                        }
                    }

                }

                17 -> {
                    val fragment = target as ConnectionTestFragment
                    val viewModel = fragment.viewModel
                    val cm = fragment.requireContext()
                        .getSystemService("connectivity") as ConnectivityManager?
                    val caps = cm?.getNetworkCapabilities(cm.activeNetwork)
                    // Cellular, Wi-Fi or Ethernet transport
                    val hasNetwork = caps != null && (caps.hasTransport(0) || caps.hasTransport(1) || caps.hasTransport(
                        3
                    ))
                    val stateLiveData = viewModel.stateLiveData
                    // A state with code 2 blocks a new test. With no state yet, or any other code,
                    // the pending test is cancelled first, so at most one submitted test belongs
                    // to the view model.
                    if (stateLiveData.value == null || (stateLiveData.value as ConnectionState).code != 2) {
                        viewModel.cancelPendingTest()
                        // Without one of the listed transports, the check stops here and posts
                        // stage 3 without touching the playlist.
                        if (!hasNetwork) {
                            stateLiveData.value = ConnectionState.forStage(3)
                        } else {
                            val playlist = viewModel.playlist
                            // A test is submitted only for the active playlist. A Stalker playlist
                            // qualifies as it is. An Xtream playlist qualifies only when both
                            // username and password are non-blank. Any other case posts stage 4.
                            if (playlist != null && viewModel.isActivePlaylist(playlist) && (AppUtils.isStalkerPlaylist(
                                    playlist
                                )
                                        || AppUtils.isXtreamPlaylist(playlist) && AppUtils.isNotBlank(
                                    playlist.username
                                ) && AppUtils.isNotBlank(playlist.password))
                            ) {
                                // The generation is read before submitting and passed into the
                                // task along with the view model and playlist.
                                val gen = viewModel.testGeneration
                                // Stage 2 is posted before submitting, so the code-2 guard above
                                // already holds if the user clicks again while the task is queued.
                                stateLiveData.value = ConnectionState.forStage(2)
                                // The Future is kept in pendingTest, and that is what
                                // cancelPendingTest acts on during the next click.
                                viewModel.pendingTest =
                                    viewModel.executor.submit(
                                        androidx.media3.common.video.TaskRunnable(viewModel, playlist, gen, 25)
                                    )
                            } else {
                                stateLiveData.value = ConnectionState.forStage(4)
                            }
                        }
                    }
                }

                18 -> {
                    val activity = target as ContentMoreInfoActivity
                    val overlay = activity.rowGridOverlay
                    if (overlay != null) {
                        // The grid defaults to 4 columns. Sections with ordinal 1 to 3 show one
                        // column of their own list. Any other section uses gridItems. For example,
                        // a section with ordinal 0 and 10 grid items gives columns 4 and
                        // totalCount 10.
                        var columns = 4
                        val items = when (lastSession.ActionCodes.ordinal(activity.selectedSection)) {
                            1 -> {
                                columns = 1
                                ArrayList(activity.firstListItems)
                            }
                            2 -> {
                                columns = 1
                                ArrayList(activity.secondListItems)
                            }
                            3 -> {
                                columns = 1
                                ArrayList(activity.thirdListItems)
                            }
                            else -> ArrayList(activity.gridItems)
                        }
                        val title = activity.titleView?.text ?: ""
                        val state = RowGridModel()
                        state.title = title
                        state.columns = columns
                        state.items = items
                        // items is a new list, so its size is never negative. The max(0, …) leaves
                        // the value unchanged.
                        state.totalCount = Math.max(0, items.size)
                        state.hasMore = false
                        // Two separate MoreInfoCallbacks instances are built on the same activity,
                        // one for selection and one as view source.
                        state.selectListener = MoreInfoCallbacks(activity)
                        state.viewSource = MoreInfoCallbacks(activity)
                        // The overlay receives a RowGridModel built from the configured state, and
                        // the clicked view is passed as its anchor.
                        val gridModel = RowGridModel(state)
                        overlay.show(gridModel, view)
                    }
                }

                23 -> {
                    val section = target as AnimatedViewHolder
                    val data = section.rowData
                    // A holder with no row data ignores the click.
                    if (data != null) {
                        val wrapper = section.settings.mediaHost as android.support.v4.media.e_2
                        val sourceKind = wrapper.kind
                        val anchor = section.actionButton
                        // The wrapper's kind decides which host opens the grid. Kind 22 means an
                        // ActorDetailsActivity. Every other kind is cast to GlobalSearchActivity.
                        when (sourceKind) {
                            22 -> {
                                val grid = wrapper.target as ActorDetailsActivity
                                // The branch stops with no grid if the actor screen has no overlay
                                // host.
                                if (grid.backPressHandler == null) {
                                    return
                                }

                                val state = RowGridModel()
                                val titleRes = data.section.labelRes
                                val title = grid.getString(titleRes)
                                state.title = title
                                state.columns = 1
                                // The row's items are copied into a new list, so the grid does not
                                // share storage with the row data.
                                state.items = ArrayList(Collections.unmodifiableList(data.items))
                                state.totalCount = Math.max(0, data.size)
                                state.hasMore = false
                                val extras = grid.rowStates
                                // Missing row states become an empty map, so the grid always
                                // receives a non-null extras map.
                                state.extras = (extras ?: Collections.EMPTY_MAP) as Map<Long, String>
                                state.selectListener = ForwardingCallback(grid, 17)
                                state.viewSource = CallbackDispatcher(grid, data, 0)
                                val gridModel = RowGridModel(state)
                                grid.backPressHandler.show(gridModel, anchor)
                            }

                            else -> {
                                val activity = wrapper.target as GlobalSearchActivity
                                if (activity.loadingHelper == null) {
                                    return
                                }

                                val state = RowGridModel()
                                val titleRes = data.section.labelRes
                                val title = activity.getString(titleRes)
                                state.title = title
                                // The column count follows the section ordinal: 2 gives two
                                // columns, 3 gives three, and every other ordinal gives one.
                                state.columns = when (data.section.ordinal) {
                                    2 -> 2
                                    3 -> 3
                                    else -> 1
                                }
                                state.items = ArrayList(Collections.unmodifiableList(data.items))
                                state.totalCount = Math.max(0, data.size)
                                // Unlike the actor branch, hasMore follows the row's enabled flag.
                                // A GlobalSearchListener is attached as loader so the grid can ask
                                // for more.
                                state.hasMore = data.enabled
                                val extras = activity.groupNames
                                state.extras = (extras ?: Collections.EMPTY_MAP) as Map<Long, String>
                                state.selectListener = GlobalSearchCallback(activity, 4)
                                state.loader = GlobalSearchListener(activity, data)
                                state.viewSource = GlobalSearchListener(activity, data)
                                val gridModel = RowGridModel(state)
                                activity.loadingHelper.show(gridModel, anchor)
                            }
                        }
                    }
                }

                24 -> {
                    val holder = target as GroupListViewHolder
                    val position = holder.bindingAdapterPosition
                    val viewHolder = holder.adapter
                    // -1 means the holder is not bound. The range check also rejects positions
                    // past the end of the fragment's items.
                    if (position != -1) {
                        val fragment = viewHolder.source as GroupListFragment
                        if (position >= 0 && position < fragment.items.size) {
                            // A click on the focused row in reorder mode commits the move. A click
                            // anywhere else starts reordering from the clicked position, even if
                            // reorder mode is already on.
                            if (fragment.reorderMode && fragment.focusedPosition == position) {
                                fragment.commitReorder()
                            } else {
                                fragment.startReorder(position)
                            }
                        }
                    }
                }

                25 -> {
                    val holder = target as SettingsViewHolder
                    val position = holder.adapterPosition
                    // Unbound holders report -1 and are ignored. Otherwise the click flips the
                    // row's switch, just as tapping the switch itself would.
                    if (position != -1) {
                        val toggle = holder.toggleSwitch
                        toggle.toggle()
                    }
                }

                21 -> {
                    val holder = target as GroupHeaderViewHolder
                    // The position is passed without a check, so any -1 for an unbound holder
                    // reaches selectItem as is.
                    MultiTypeAdapter.selectItem(
                        holder.adapter,
                        holder.bindingAdapterPosition
                    )
                }

                20 -> {
                    // Every element in the list is set to checked. Boxes that are already checked
                    // stay checked, and an empty list does nothing.
                    val checkBoxes = target as ArrayList<*>
                    for (checkBox in checkBoxes) {
                        (checkBox as CheckBox).isChecked = true
                    }
                }

                27 -> {
                    (target as ContentActionHandler).invoke()
                }

                28 -> {
                    val fragment = target as PlaylistContentManagementFragment
                    val viewModel = fragment.viewModel

                    // The status value is cast without a null check. Only its snapshot is tested.
                    // A null snapshot makes the click do nothing.
                    val state = viewModel.statusState.value as PlaylistContentManagementUiState
                    val data = state.snapshot
                    if (data != null) {
                        val items = data.availablePlaylists
                        // Names are gathered in list order, so index i in the dialog is always
                        // availablePlaylists[i].
                        val playlistNames = ArrayList<String>(items.size)
                        for (j in items.indices) {
                            playlistNames.add(items[j].name)
                        }
                        val names = playlistNames.toTypedArray<CharSequence>()
                        // The loop stops at the first match. If the current playlist is not in the
                        // list, checked stays -1 and no row is checked.
                        var checked = -1
                        for (i in items.indices) {
                            if (items[i].playlistId == data.playlistId) {
                                checked = i
                                break
                            }
                        }
                        // Both the choice listener and the OK listener receive the same IntRef
                        // box, so whatever one writes to element, the other reads.
                        val selected = Ref.IntRef()
                        selected.element = checked
                        val builder = DialogUtils.createBuilder(fragment.requireContext())
                            .setTitle(
                                fragment.getString(
                                    R.string.content_management_change_playlist
                                )
                            )
                        builder.setSingleChoiceItems(names, selected.element, ChoiceIndexListener(selected, 8))
                        builder.setPositiveButton(
                            fragment.getString(R.string.btn_ok),
                            DialogClickListener(data, selected, fragment, 8)
                        )
                        builder.setNegativeButton(
                            fragment.getString(R.string.epg_sources_advanced_cancel), null
                        )
                        val dialog = builder.create()
                        // No extra show handler is passed for this dialog, unlike the date picker
                        // and biography dialogs.
                        DialogUtils.setupDialog(dialog, null)
                        dialog.show()
                    }
                }

                26 -> {
                    val context = target as LoginActivity
                    val username = kotlin.collections.unsigned.CommonHelpers.trimmedText(context.usernameField)
                    val password = kotlin.collections.unsigned.CommonHelpers.trimmedText(context.passwordField)
                    // Both trimmed fields must be non-empty. Otherwise only a toast is shown and
                    // no sign-in request is sent.
                    if (username.isEmpty() || password.isEmpty()) {
                        PlaylistUtils.makeWaveToast(
                            context,
                            context.getString(R.string.toast_empty_email_password),
                            0
                        ).show()
                    } else {
                        // Firebase sign-in runs asynchronously. Its result reaches
                        // ForwardingCallback kind 24 on the activity, not this listener.
                        context.auth.signInWithEmailAndPassword(username, password)
                            .addOnCompleteListener(
                                ForwardingCallback(
                                    context,
                                    24
                                ) as OnCompleteListener<AuthResult>
                            )
                    }
                }

                19 -> {
                    val editText = target as EditText
                    // The cursor is made visible and the field focused before the caret moves to
                    // the end of the text. A null text gives position 0.
                    editText.isCursorVisible = true
                    editText.requestFocus()
                    editText.setSelection(editText.text?.length ?: 0)
                    // The posted task runs after the current message finishes, so its work happens
                    // after this focus change has been handled.
                    editText.post(EditTextFocusTask(editText, 1))
                }

                else -> {
                    val activity = target as PlaylistManagementActivity
                    // Nothing happens while an operation is blocked. Otherwise the premium gate
                    // opens with the add-playlist label.
                    if (!activity.isOperationBlocked()) {
                        // The view focused at click time is captured before the gate opens and
                        // passed to SessionUpdateHelper.
                        val focused = activity.currentFocus
                        AppUtils.showPremiumGate(
                            activity,
                            activity.getString(R.string.ui_ajouter_une_playlist),
                            SessionUpdateHelper(activity, focused, 26)
                        )
                    }
                }
            }
    }
}
