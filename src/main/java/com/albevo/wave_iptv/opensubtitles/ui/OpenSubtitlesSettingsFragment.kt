/*
 * Drives the OpenSubtitles settings screen: it binds the layout's switches, labels and buttons,
 * writes user choices straight into the repository's authPrefs and sessionStore, and renders the
 * view model's LiveData back into the views. The view model is created in onViewCreated before any
 * listener or observer is attached, and onResume asks it to refresh the status each time the
 * screen returns. Toggles, login and the language picker feed login() or refreshStatus(), whose
 * results come back through the observers. View references live only between onViewCreated and
 * onDestroyView, so every view access uses a safe call.
 */
package com.albevo.wave_iptv.opensubtitles.ui

import android.os.Bundle
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.SwitchCompat
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import app.media.model.OpenSubtitlesLanguage
import ui.DialogUtils
import com.albevo.wave_iptv.utils.StickyFocusScrollView
import com.albevo.wavetvplayer.R

class OpenSubtitlesSettingsFragment : Fragment() {

    /**
     * Assigned in onViewCreated; onResume relies on that having run first, which the fragment
     * lifecycle guarantees for an attached view.
     */
    lateinit var viewModel: OpenSubtitlesSettingsViewModel
    /**
     * Makes the scroll-to-top in onViewCreated run once per view; onDestroyView resets it so a
     * recreated view scrolls again.
     */
    private var initialScrollDone = false

    /**
     * These references are filled in onViewCreated and cleared in onDestroyView so the fragment
     * keeps no views from a destroyed hierarchy; while they are null, the safe calls skip the
     * updates.
     */
    private var enabledLayout: View? = null
    private var autoDownloadLayout: View? = null

    private var enabledSwitch: SwitchCompat? = null
    private var autoDownloadSwitch: SwitchCompat? = null
    private var connectionNotice: TextView? = null
    private var apiKeyStatus: TextView? = null
    private var connectionStatus: TextView? = null
    private var usernameText: TextView? = null
    private var preferredLanguageText: TextView? = null
    private var quotaText: TextView? = null
    var loginButton: Button? = null
    var logoutButton: Button? = null
    private var refreshQuotaButton: Button? = null
    private var languageLayout: android.widget.LinearLayout? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.fragment_open_subtitles_settings, container, false)

    override fun onDestroyView() {
        super.onDestroyView()
        initialScrollDone = false
        enabledLayout = null
        autoDownloadLayout = null
        enabledSwitch = null
        autoDownloadSwitch = null
        connectionNotice = null
        apiKeyStatus = null
        connectionStatus = null
        usernameText = null
        preferredLanguageText = null
        quotaText = null
        loginButton = null
        logoutButton = null
        refreshQuotaButton = null
        languageLayout = null
    }

    override fun onResume() {
        super.onResume()
        // Not forced, so if languages or quota were fetched within the last 15 s, the view model
        // skips that fetch.
        viewModel.refreshStatus()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Scoped to the fragment, so the same view model and its LiveData survive view recreation
        // while the fragment lives.
        viewModel = ViewModelProvider(this)[OpenSubtitlesSettingsViewModel::class.java]

        enabledSwitch = view.findViewById(R.id.switchOpenSubtitlesEnabled)
        enabledLayout = view.findViewById(R.id.layoutOpenSubtitlesEnabled)
        autoDownloadSwitch = view.findViewById(R.id.switchOpenSubtitlesAutoDownload)
        autoDownloadLayout = view.findViewById(R.id.layoutOpenSubtitlesAutoDownload)
        connectionNotice = view.findViewById(R.id.tvOpenSubtitlesConnectionNotice)
        apiKeyStatus = view.findViewById(R.id.tvOpenSubtitlesApiKeyStatus)
        connectionStatus = view.findViewById(R.id.tvOpenSubtitlesConnectionStatus)
        usernameText = view.findViewById(R.id.tvOpenSubtitlesUsername)
        preferredLanguageText = view.findViewById(R.id.tvOpenSubtitlesPreferredLanguage)
        quotaText = view.findViewById(R.id.tvOpenSubtitlesQuota)
        loginButton = view.findViewById(R.id.btnOpenSubtitlesLogin)
        logoutButton = view.findViewById(R.id.btnOpenSubtitlesLogout)
        refreshQuotaButton = view.findViewById(R.id.btnOpenSubtitlesRefreshQuota)
        languageLayout = view.findViewById(R.id.layoutOpenSubtitlesLanguage)

        view.findViewById<StickyFocusScrollView>(R.id.openSubtitlesSettingsScroll)?.apply {
            stickyEnabled = true
            anchorFraction = 0.45f
            isSmoothScrollingEnabled = true
        }

        // The stored choices. The enabled switch takes its own before its listener, so showing it logs in nothing.
        enabledSwitch?.isChecked = viewModel.repository.authPrefs.isOpenSubtitlesEnabled()
        // Seeds the LiveData from prefs; the observer registered further down then sets the
        // auto-download switch from it.
        viewModel.autoDownloadEnabled.setValue(viewModel.repository.authPrefs.isAutoDownloadEnabled())
        // Turning the switch on saves the flag and tries a non-forced login, which stays subject
        // to the view model's throttle; turning it off only saves the flag.
        enabledSwitch?.setOnCheckedChangeListener { _, isChecked ->
            viewModel.repository.authPrefs.setSubtitlesEnabled(isChecked)
            if (isChecked) {
                viewModel.login(forceLogin = false)
            }
        }
        enabledLayout?.apply {
            isClickable = true
            isFocusable = true
            setOnClickListener {
                // Flipping the switch fires its change listener, so a tap on the row and a tap on
                // the switch share the same save logic.
                enabledSwitch?.let { it.isChecked = !it.isChecked }
            }
        }

        autoDownloadSwitch?.setOnCheckedChangeListener { _, isChecked ->
            viewModel.repository.authPrefs.setAutoDownloadEnabled(isChecked)
            // The observer then sets the switch to the state it already has, which does not fire
            // this listener again, so there is no loop.
            viewModel.autoDownloadEnabled.setValue(isChecked)
        }
        autoDownloadLayout?.apply {
            isClickable = true
            isFocusable = true
            setOnClickListener {
                autoDownloadSwitch?.let { it.isChecked = !it.isChecked }
            }
        }

        loginButton?.setOnClickListener { showLoginDialog() }
        logoutButton?.setOnClickListener {
            // Clears the stored session, then refreshes status without forcing, so languages and
            // quota are refetched only once the 15 s interval has passed.
            viewModel.repository.sessionStore.clearSession()
            viewModel.refreshStatus()
        }
        // A forced login skips the 15 s throttle and fetches both languages and quota again.
        refreshQuotaButton?.setOnClickListener { viewModel.login(forceLogin = true) }
        languageLayout?.setOnClickListener {
            val languages = viewModel.languages.value.orEmpty()
            // With no languages loaded, the user is told and a forced fetch starts; the dialog
            // only opens on a later tap once the list has arrived.
            if (languages.isEmpty()) {
                Toast.makeText(requireContext(), getString(R.string.opensubtitles_languages_empty), Toast.LENGTH_SHORT).show()
                viewModel.login(forceLogin = true)
                return@setOnClickListener
            }

            // Index 0 is the automatic choice, the languages follow it
            val labels = (listOf(getString(R.string.opensubtitles_language_auto)) +
                languages.map { language -> "${language.name} (${language.code})" }).toTypedArray()

            val currentCode = viewModel.repository.authPrefs.getPreferredLanguage()
            val currentIndex = languages.indexOfFirst { it.code.equals(currentCode, ignoreCase = true) }
            // Example: languages [en, fr] with stored "FR" give currentIndex 1, so checkedItem is
            // 2 ("fr" row); an unknown or null code selects 0, the automatic entry.
            val checkedItem = if (currentIndex >= 0) currentIndex + 1 else 0

            DialogUtils.buildDialog(
                DialogUtils.createBuilder(requireContext())
                    .setTitle(getString(R.string.opensubtitles_preferred_language_title))
                    .setSingleChoiceItems(labels, checkedItem) { dialog, index ->
                        val code = if (index == 0) null else languages.getOrNull(index - 1)?.code
                        // Index 0 stores null, meaning automatic; index 2 in the example above
                        // stores "fr".
                        viewModel.repository.authPrefs.setPreferredLanguage(code)
                        setPreferredLanguageText(code, languages)
                        dialog.dismiss()
                    }
                    .setNegativeButton(android.R.string.cancel, null),
                null
            ).show()
        }

        viewModel.apiKeyConfigured.observe(viewLifecycleOwner) { configured ->
            apiKeyStatus?.text = if (configured) {
                getString(R.string.opensubtitles_api_key_ready)
            } else {
                getString(R.string.opensubtitles_api_key_missing)
            }
            // The notice is visible only while no API key is configured.
            connectionNotice?.isVisible = !configured
        }

        viewModel.premiumActive.observe(viewLifecycleOwner) { premium ->
            quotaText?.text = if (premium) quotaText?.text else getString(R.string.opensubtitles_premium_required)
        }

        viewModel.loggingIn.observe(viewLifecycleOwner) { loggingIn ->
            loginButton?.isEnabled = !loggingIn
        }

        viewModel.autoDownloadEnabled.observe(viewLifecycleOwner) { enabled ->
            autoDownloadSwitch?.isChecked = enabled
        }

        viewModel.subtitleResults.observe(viewLifecycleOwner) {}
        viewModel.selectedSubtitle.observe(viewLifecycleOwner) {}
        viewModel.downloadState.observe(viewLifecycleOwner) {}

        viewModel.languages.observe(viewLifecycleOwner) { languages ->
            setPreferredLanguageText(viewModel.repository.authPrefs.getPreferredLanguage(), languages)
        }

        viewModel.quota.observe(viewLifecycleOwner) { quota ->
            quotaText?.text = if (quota != null) {
                getString(
                    R.string.opensubtitles_quota_details,
                    quota.limit,
                    quota.remaining
                )
            } else {
                getString(R.string.opensubtitles_quota_unavailable)
            }
        }

        viewModel.message.observe(viewLifecycleOwner) { message ->
            if (message != null) {
                Toast.makeText(requireContext(), getString(message), Toast.LENGTH_SHORT).show()
            }
        }

        if (!initialScrollDone) {
            initialScrollDone = true
            // Posted so the scroll runs after the first layout pass, when the scroll view has
            // measured its content.
            this.view?.let { root ->
                root.post {
                    val scroll = root.findViewById<View>(R.id.openSubtitlesSettingsScroll)
                    (scroll as? StickyFocusScrollView)?.scrollTo(0, 0)
                }
            }
        }
    }

    fun showLoginDialog() {
        // requireContext() would throw once the fragment is detached, so the dialog is skipped in
        // that case.
        if (!isAdded) return
        val dialogView = LayoutInflater.from(requireContext())
            .inflate(R.layout.dialog_open_subtitles_login, null)
        val usernameInput = dialogView.findViewById<android.widget.EditText>(R.id.etOpenSubtitlesUsername)
        val passwordInput = dialogView.findViewById<android.widget.EditText>(R.id.etOpenSubtitlesPassword)
        val showPassword = dialogView.findViewById<android.widget.CheckBox>(R.id.cbOpenSubtitlesShowPassword)
        showPassword.setOnCheckedChangeListener { _, checked ->
            val type = if (checked) {
                InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
            } else {
                InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
            }
            passwordInput.inputType = type
            // Changing inputType can move the cursor, so it is put back after the last typed
            // character.
            passwordInput.setSelection(passwordInput.text?.length ?: 0)
        }

        val dialog = DialogUtils.buildDialog(
            DialogUtils.createBuilder(requireContext())
                .setTitle(getString(R.string.opensubtitles_login_title))
                .setView(dialogView)
                .setPositiveButton(getString(R.string.opensubtitles_login_button)) { _, _ ->
                    val username = usernameInput.text?.toString().orEmpty()
                    val password = passwordInput.text?.toString().orEmpty()
                    // Credentials are stored first, so the forced login that follows runs after
                    // they are saved.
                    viewModel.repository.sessionStore.saveLogin(username, password)
                    viewModel.login(forceLogin = true)
                }
                .setNegativeButton(android.R.string.cancel, null),
            null
        )

        dialog.show()
    }

    /**
     * Blank or null codes show the automatic label; a code found in the list (case-insensitive)
     * shows "name (code)"; a code missing from the list, such as "de" before languages load, is
     * shown as is.
     */
    fun setPreferredLanguageText(code: String?, languages: List<OpenSubtitlesLanguage>) {
        val label = if (code.isNullOrBlank()) {
            getString(R.string.opensubtitles_language_auto)
        } else {
            languages.find { it.code.equals(code, ignoreCase = true) }?.let { "${it.name} (${it.code})" } ?: code
        }
        preferredLanguageText?.text = label
    }

}
