/*
 * Shows a dialog where the user enters an SMB address, username and password, browses the server's
 * folders and picks one as a recording or backup destination. onCreate gets the view model, starts
 * the connection and collects its state into bindState. bindState switches between the form and
 * the folder browser, sets status text, list entries, buttons and focus. When the state reports a
 * verified path, bindState asks the model to save it. Once the state says saved, it posts a
 * fragment result and dismisses. contentView, lastState and formFilled belong to the current view
 * and are reset in onDestroyView.
 */
package com.albevo.wave_iptv.recording

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.text.method.PasswordTransformationMethod
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ListView
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.core.widget.addTextChangedListener
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.albevo.wavetvplayer.R
import app.recording.BrowseState
import app.recording.ChannelOptionAdapter
import app.recording.DialogClickListener
import app.recording.Directory
import app.recording.SmbConfig
import app.recording.SettingsStore
import app.recording.formatSmbAddress
import app.recording.ChannelNameFilter
import ui.DialogUtils
import androidx.appcompat.app.AlertDialog
import kotlinx.coroutines.launch
import app.core.AppUtils

class RecordingSmbDialogFragment : DialogFragment() {

	/**
	 * Set in onCreate and read by onCreateDialog and every later method, so it must be initialised
	 * before the dialog is built.
	 */
	internal lateinit var model: RecordingSmbBrowserViewModel

	/**
	 * Starts empty, and bindState replaces its items on each state that changes the visible list.
	 */
	internal val adapter = ChannelOptionAdapter().apply { items = emptyList<Directory>() }
	internal var contentView: View? = null
	/**
	 * The previous state bound, used only to decide whether focus should move. Focus moves when
	 * busy or address changed.
	 */
	private var lastState: BrowseState? = null
	/**
	 * True once the text fields hold the values from model.smbConfig, so they are filled at most
	 * once per view and user edits are not overwritten.
	 */
	private var formFilled = false

	internal val isBackupDestination: Boolean
		get() = arguments?.getBoolean(BACKUP_DESTINATION_EXTRA) == true

	/**
	 * The restore flag counts only together with the backup flag. A restore flag on its own yields
	 * false.
	 */
	internal val isRestoreSource: Boolean
		get() = isBackupDestination && arguments?.getBoolean(RESTORE_SOURCE_EXTRA) == true

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		model = ViewModelProvider(
			viewModelStore,
			defaultViewModelProviderFactory,
			defaultViewModelCreationExtras
		)[RecordingSmbBrowserViewModel::class.java]
		// Starts before any view exists. bindState drops states while contentView is null or the
		// dialog is not showing, and the setupDialog callback replays the current state.
		model.connectAndOpenRoot(requireContext(), isBackupDestination, isRestoreSource)
		lifecycleScope.launch {
			model.state.collect { bindState(it) }
		}
	}

	override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
		val builder = DialogUtils.createBuilder(requireContext())
		val view = LayoutInflater.from(builder.context).inflate(R.layout.dialog_recording_smb, null)
		contentView = view

		val smbPath = model.smbConfig
		findEditText(R.id.recordingSmbAddress).setText(smbPath?.formatSmbAddress().orEmpty())
		findEditText(R.id.recordingSmbUsername).setText(smbPath?.username.orEmpty())
		findEditText(R.id.recordingSmbPassword).setText(smbPath?.password.orEmpty())
		// If the model is already connected, the fields above are already filled. Otherwise
		// bindState fills them once, when connected turns true.
		formFilled = model.connected
		val passwordField = findEditText(R.id.recordingSmbPassword)
		val passwordToggle = view.findViewById<ImageButton>(R.id.recordingSmbPasswordToggle)
		// Focus links follow the visual order. In right-to-left layouts the toggle sits left of
		// the field, so DPAD left and right are swapped.
		if (resources.configuration.layoutDirection == View.LAYOUT_DIRECTION_RTL) {
			passwordField.nextFocusLeftId = passwordToggle.id
			passwordToggle.nextFocusRightId = passwordField.id
		} else {
			passwordField.nextFocusRightId = passwordToggle.id
			passwordToggle.nextFocusLeftId = passwordField.id
		}
		passwordToggle.setOnClickListener {
			// A PasswordTransformationMethod means the text is hidden, so a click reveals it. The
			// content description then names the opposite action, hiding it.
			val hidden = passwordField.transformationMethod is PasswordTransformationMethod
			passwordField.transformationMethod =
				if (hidden) null else PasswordTransformationMethod.getInstance()
			// Changing the transformation can move the cursor, so it is put back at the end of the
			// text.
			passwordField.setSelection(passwordField.text?.length ?: 0)
			passwordToggle.setContentDescription(
				requireContext().getString(
					if (hidden) R.string.recording_smb_hide_password
					else R.string.recording_smb_show_password
				)
			)
		}
		// The neutral button is enabled only for an address that normalizes, so every edit
		// re-checks it.
		findEditText(R.id.recordingSmbAddress).addTextChangedListener(
			afterTextChanged = { updateDialogButtons() }
		)
		val directoryList = view.findViewById<ListView>(R.id.recordingSmbDirectories)
		directoryList.adapter = adapter
		// Clicks are ignored while busy. Without a browse address, any click submits the form.
		// Otherwise the entry's address is opened; parent and retry entries carry real addresses,
		// so they use the same browseTo path.
		directoryList.setOnItemClickListener { _, _, position, _ ->
			val state = model.state.value
			if (state.busy) return@setOnItemClickListener
			if (state.address == null) {
				submitConnection(browse = true)
				return@setOnItemClickListener
			}
			(directoryList.getItemAtPosition(position) as? Directory)?.let { model.browseTo(it.address) }
		}
		AppUtils.applyTextSizeToViews(AppUtils.getTextSizeId(requireContext()), view)
		builder.setTitle(R.string.recording_editor_smb_configure)
		builder.setView(view)
		// The listeners are null here because setupDialog replaces them with View listeners. This
		// stops AlertDialog from dismissing on every button press.
		if (!isBackupDestination) {
			builder.setPositiveButton(
				R.string.recording_smb_browse,
				null
			).setNeutralButton(
				R.string.recording_editor_folder_browser_select_current,
				null
			).setNegativeButton(R.string.recording_editor_action_cancel, null)
		} else {
			// In backup mode the in-layout action row takes the place of the alert's buttons.
			view.findViewById<View>(R.id.recordingSmbActions).visibility = View.VISIBLE
		}
		val dialog = builder.create()
		DialogUtils.setupDialog(dialog) {
			// The index becomes the kind passed to DialogClickListener: 0 is positive, 1 is
			// neutral and 2 is negative. Reordering this list changes which action each button
			// runs.
			listOf(DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEUTRAL, DialogInterface.BUTTON_NEGATIVE).forEachIndexed { kind, button ->
				getDialogButton(dialog, button)?.setOnClickListener(DialogClickListener(kind, this))
			}
			updateDialogButtons()
			// Replays the current state, because states emitted before the dialog was showing were
			// dropped.
			bindState(model.state.value)
		}
		dialog.setOnKeyListener { _, keyCode, event ->
			if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
				// Back dismisses instead of cancelling, so onCancel and its model.reset are not
				// triggered by the back key.
				dismiss()
				true
			} else {
				false
			}
		}
		dialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)

		return dialog
	}

	override fun onDestroyView() {
		contentView = null
		lastState = null
		formFilled = false
		super.onDestroyView()
	}

	override fun onCancel(dialog: DialogInterface) {
		// Cancelling resets the model. Dismissing through Back, Cancel or a save does not go
		// through here.
		model.reset()
	}

	override fun onDismiss(dialog: DialogInterface) {
		super.onDismiss(dialog)
		DialogUtils.onDialogDismissed(dialog)
	}

	private fun bindState(state: BrowseState) {
		val view = contentView ?: return
		val dialog = this.dialog as? AlertDialog ?: return
		if (!dialog.isShowing) return
		// A saved state wins over everything else. The request key tells the parent which flow
		// finished, and the dialog closes without redrawing.
		if (state.saved) {
			val requestKey = if (isBackupDestination) {
				"backup_smb_destination_selected"
			} else {
				"recording_smb_destination_selected"
			}
			parentFragmentManager.setFragmentResult(requestKey, Bundle())
			dismiss()
			return
		}
		// Saving is started and nothing else is redrawn. The later saved state closes the dialog.
		if (state.verified != null) {
			model.saveVerifiedSmbPath(
				requireContext(),
				isBackupDestination,
				isRestoreSource
			)
			return
		}
		// Covers a connection that finished after onCreateDialog, when the fields were still
		// empty.
		if (model.connected && !formFilled) {
			val smbPath = model.smbConfig
			findEditText(R.id.recordingSmbAddress).setText(
				smbPath?.formatSmbAddress().orEmpty()
			)
			findEditText(R.id.recordingSmbUsername).setText(smbPath?.username.orEmpty())
			findEditText(R.id.recordingSmbPassword).setText(smbPath?.password.orEmpty())
			formFilled = true
		}
		val address = state.address
		val directories = state.directories
		val busy = state.busy

		view.findViewById<View>(R.id.recordingSmbForm).isVisible = address == null
		view.findViewById<View>(R.id.recordingSmbBrowser).isVisible = address != null
		view.findViewById<View>(R.id.recordingSmbProgress).isVisible = busy
		view.findViewById<TextView>(R.id.recordingSmbPath).text = address?.let { SettingsStore.decodeAddress(it) }

		for (fieldId in listOf(R.id.recordingSmbAddress, R.id.recordingSmbUsername, R.id.recordingSmbPassword)) {
			// The fields stay read-only until the model is connected and while any request runs.
			findEditText(fieldId).isEnabled = !busy && model.connected
		}
		view.findViewById<View>(R.id.recordingSmbPasswordToggle).isEnabled =
			!busy && model.connected

		// Priority is configuration loading, then busy, then error, then an empty listing. For
		// example, an address with no directories and no error shows the empty message; a form
		// with no error shows nothing.
		val statusMessageRes = when {
			state.loadingConfiguration -> R.string.splash_loading_message
			busy -> if (state.checking && !isRestoreSource) R.string.recording_smb_checking else R.string.recording_smb_loading
			else -> state.error ?: if (address != null && directories.isEmpty()) {
				R.string.recording_smb_empty
			} else {
				null
			}
		}
		view.findViewById<TextView>(R.id.recordingSmbStatus).apply {
			isVisible = statusMessageRes != null
			statusMessageRes?.let { setText(it) }
		}

		// The parent entry comes first when parentSmbUrl finds one. A failed listing adds a retry
		// entry pointing at the current address, so clicking it reloads the same folder.
		val visibleItems = buildList {
			if (address != null) {
				val parentAddress = ChannelNameFilter.parentSmbUrl(address)
				if (parentAddress != null) {
					add(
						Directory(
							getString(R.string.recording_editor_folder_browser_parent),
							parentAddress
						)
					)
				}
				if (state.listingFailed) {
					add(
						Directory(
							getString(R.string.recording_smb_retry),
							address
						)
					)
				}
			}
			addAll(directories)
		}
		// The list is only rebound when its entries actually differ from the shown ones.
		if (adapter.items != visibleItems) {
			adapter.items = visibleItems
			adapter.notifyDataSetChanged()
		}
		val directoryList = view.findViewById<ListView>(R.id.recordingSmbDirectories)
		directoryList.isEnabled = !busy
		updateDialogButtons()

		val previous = lastState
		lastState = state
		// On the first call previous is null, so the comparison fails and focus is always set.
		if (previous?.busy == busy && previous.address == address) return
		// Focus goes to Cancel while busy, to Retry when disconnected, to the address field in the
		// form, to the list when it has entries, and to the neutral button otherwise.
		when {
			busy -> getDialogButton(dialog, DialogInterface.BUTTON_NEGATIVE)?.requestFocus()
			!model.connected -> getDialogButton(dialog, DialogInterface.BUTTON_POSITIVE)?.requestFocus()
			address == null -> findEditText(R.id.recordingSmbAddress).requestFocus()
			visibleItems.isNotEmpty() -> directoryList.requestFocus()
			else -> getDialogButton(dialog, DialogInterface.BUTTON_NEUTRAL)?.requestFocus()
		}
	}

	internal fun updateDialogButtons() {
		val dialog = this.dialog as? AlertDialog ?: return
		val state = model.state.value
		val address = state.address
		val busy = state.busy
		getDialogButton(dialog, DialogInterface.BUTTON_POSITIVE)?.apply {
			setText(
				when {
					!model.connected -> R.string.recording_smb_retry
					address != null -> R.string.recording_editor_folder_browser_select_current
					else -> R.string.recording_smb_browse
				}
			)
			// In the browser the button stays enabled only while the current address still
			// normalizes with the browse flag set.
			isEnabled = !busy && (address == null || ChannelNameFilter.normalizeSmbUrl(address, true) != null)
		}
		getDialogButton(dialog, DialogInterface.BUTTON_NEUTRAL)?.apply {
			setText(
				if (address != null) R.string.recording_smb_edit_connection
				else R.string.recording_editor_folder_browser_select_current
			)
			// Needs a connection, and then either an open folder, or an idle form whose typed
			// address normalizes.
			isEnabled = model.connected && (
				address != null || (!busy && ChannelNameFilter.normalizeSmbUrl(findEditText(R.id.recordingSmbAddress).text?.toString(),
					true) != null)
			)
		}
		// DPAD up from any action button goes to the folder list while browsing, or to the
		// password toggle on the form.
		if (isBackupDestination) {
			val firstFocusedControl = if (address != null) {
				R.id.recordingSmbDirectories
			} else {
				R.id.recordingSmbPasswordToggle
			}
			listOf(
				DialogInterface.BUTTON_POSITIVE,
				DialogInterface.BUTTON_NEUTRAL,
				DialogInterface.BUTTON_NEGATIVE
			).forEach { button ->
				getDialogButton(dialog, button)?.nextFocusUpId = firstFocusedControl
			}
		}
	}

	internal fun submitConnection(browse: Boolean) {
		val addressInput = findEditText(R.id.recordingSmbAddress)
		// The browse flag is passed through, so the same text can pass for browsing yet fail for a
		// direct check.
		val address = ChannelNameFilter.normalizeSmbUrl(addressInput.text?.toString(), browse)
		if (address == null) {
			addressInput.error = getString(R.string.recording_smb_address_invalid)
			addressInput.requestFocus()
			return
		}
		addressInput.error = null
		val inputManager =
			requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
		inputManager?.hideSoftInputFromWindow(addressInput.windowToken, 0)
		val config = SmbConfig(
			address = address,
			username = findEditText(R.id.recordingSmbUsername).text?.toString().orEmpty().trim(),
			password = findEditText(R.id.recordingSmbPassword).text?.toString().orEmpty(),
			enabled = true,
			decodePath = true
		)
		// A busy model keeps its current smbConfig, and no new request is started.
		if (model.state.value.busy) return
		model.smbConfig = config
		// Browsing lists the folder. Otherwise checkPath is started, and it can lead to a verified
		// state that bindState saves.
		if (browse) {
			model.browseTo(address)
		} else {
			model.checkPath(address)
		}
	}

	// In backup mode the dialog uses its own action buttons from the layout.
	private fun getDialogButton(dialog: AlertDialog, button: Int): Button? {
		// For alert buttons this is null until the dialog is shown. In backup mode it is null once
		// contentView is cleared.
		if (!isBackupDestination) return dialog.getButton(button)
		val buttonId = when (button) {
			DialogInterface.BUTTON_NEUTRAL -> R.id.recordingSmbSecondaryAction
			DialogInterface.BUTTON_POSITIVE -> R.id.recordingSmbPrimaryAction
			else -> R.id.recordingSmbCancelAction
		}
		return contentView?.findViewById(buttonId)
	}

	/**
	 * Throws if called before onCreateDialog sets contentView or after onDestroyView clears it.
	 */
	private fun findEditText(id: Int): EditText = checkNotNull(contentView).findViewById(id)

	companion object {
		// Argument keys read by isBackupDestination and isRestoreSource.
		internal const val BACKUP_DESTINATION_EXTRA = "backup_destination"
		internal const val RESTORE_SOURCE_EXTRA = "restore_source"
	}
}
