/*
 * Shows one programme's guide details in a rounded, title-less dialog, reading every value from
 * the fragment arguments: title, time range, description, channel logo and an optional vignetted
 * backdrop. onAttach resolves the listener before onViewCreated runs, and onViewCreated uses that
 * listener, together with the current clock against the start and end times, to decide whether a
 * watch button is offered. When it is offered, the values are handed on to
 * ProgramDetailsClickListener. onStart then sizes the dialog window to a share of the screen
 * width.
 */
package com.albevo.wave_iptv.fragments

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import app.callbacks.FocusRequester
import app.core.AppUtils
import app.core.TimeFormatUtils
import app.core.VignetteTransformation
import app.epg3.ActionClickListener
import app.epg3.BackgroundTask4
import ui.DialogUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.albevo.wavetvplayer.R
import epg.dialog.OpenedFrom
import epg.dialog.ProgramDetailsClickListener
import epg.dialog.ProgramDetailsListener
import java.text.SimpleDateFormat
import java.util.TimeZone
import kotlin.jvm.internal.Ref

class ProgramDetailsDialogFragment : DialogFragment() {

    /**
     * Set in onAttach; while it is null the watch button is never shown, since nothing could
     * receive the watch request.
     */
    var listener: ProgramDetailsListener? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A parent fragment implementing the listener takes precedence over a host activity that
        // also implements it.
        listener = if (parentFragment is ProgramDetailsListener) {
            parentFragment as ProgramDetailsListener
        } else if (context is ProgramDetailsListener) {
            context
        } else {
            null
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.RoundedDialogStyle)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val themedContext = DialogUtils.createThemedDialog(R.style.RoundedDialogStyle, requireContext())
        val dialog = Dialog(themedContext, R.style.RoundedDialogStyle)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        DialogUtils.setupDialogWithListener(dialog, null, false)
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_program_details, container, false)
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        DialogUtils.onDialogDismissed(dialog)
    }

    override fun onStart() {
        super.onStart()
        dialog?.let { dlg ->
            DialogUtils.styleDialog(dlg, view)
            // Width is 70% of the display width, truncated: a 1920 px wide display gives 1344 px,
            // while the height wraps the content.
            dlg.window?.setLayout((resources.displayMetrics.widthPixels * 0.7).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
        }
    }

    @SuppressLint("SetTextI18n")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val currentTextSizeId = AppUtils.getTextSizeId(requireContext())
        AppUtils.applyTextSizeToViews(currentTextSizeId, view)

        val title = arguments?.getString("arg_title")
        val description = arguments?.getString("arg_desc")
        // Bundle.getLong yields 0 for a missing key, so the elvis default only matters when there
        // are no arguments at all; 0 is treated as an unknown time below.
        val startTime = arguments?.getLong("arg_start_time") ?: 0L
        val endTime = arguments?.getLong("arg_end_time") ?: 0L
        val channelLogoUrl = arguments?.getString("arg_channel_logo_url")
        val videoUrl = arguments?.getString("arg_video_url")
        val streamId = arguments?.getString("arg_stream_id")
        val channelName = arguments?.getString("arg_channel_name")
        val programIconUrl = arguments?.getString("arg_program_icon_url")
        val isLive = arguments?.getBoolean("arg_is_live") ?: false
        val hasTimeshift = arguments?.getBoolean("arg_has_timeshift") ?: false
        val isPausable = arguments?.getBoolean("arg_is_pausable") ?: false
        // A missing value or one of another type falls back to EPG_LIST, which keeps the time
        // checks for the watch button active.
        val openedFromMode = arguments?.getSerializable("arg_opened_from_mode") as? OpenedFrom ?: OpenedFrom.EPG_LIST

        val tvTitle = view.findViewById<TextView>(R.id.tvProgramDetailsTitle)
        val tvTime = view.findViewById<TextView>(R.id.tvProgramDetailsTime)
        val tvDescription = view.findViewById<TextView>(R.id.tvProgramDetailsDescription)
        val btnClose = view.findViewById<Button>(R.id.btnCloseDetailsDialog)
        val ivChannelLogo = view.findViewById<ImageView>(R.id.ivProgramDetailsChannelLogo)
        val btnWatch = view.findViewById<Button>(R.id.btnWatchProgram)
        val backdrop = view.findViewById<ImageView>(R.id.ivProgramDetailsBackdrop)
        val backdropOverlay = view.findViewById<View>(R.id.programDetailsBackdropOverlay)
        val contentContainer = view.findViewById<View>(R.id.programDetailsContent)

        // A null or blank title shows a fallback string instead of an empty header.
        tvTitle.text = if (!title.isNullOrBlank()) title else getString(R.string.btn_programme_indisponible)
        tvTitle.isSelected = true

        tvDescription.text = if (!description.isNullOrBlank()) description else getString(R.string.text_information_non_disponible)

        // The time line appears only when both times are positive; the start is formatted with
        // date and time and the end with time only, so it reads like "<date>, <start time> - <end
        // time>".
        if (startTime > 0 && endTime > 0) {
            val is24 = AppUtils.getTimeFormatPattern(requireContext())
            val locale = AppUtils.getDateLocale(requireContext())
            val dateFormatPattern = AppUtils.getDatePattern(1, requireContext())
            val sdf = SimpleDateFormat("$dateFormatPattern, $is24", locale).apply { timeZone = TimeZone.getDefault() }
            val sdfTime = SimpleDateFormat(is24, locale).apply { timeZone = TimeZone.getDefault() }
            val ctx = context
            val startStr = TimeFormatUtils.formatLocal(ctx, startTime, sdf)
            val endStr = TimeFormatUtils.formatLocal(ctx, endTime, sdfTime)
            tvTime.text = "$startStr - $endStr"
            tvTime.visibility = View.VISIBLE
        } else {
            tvTime.visibility = View.GONE
        }

        // With a missing end time of 0 the programme counts as finished, and with a missing start
        // time of 0 it never counts as upcoming.
        val now = System.currentTimeMillis()
        val isFinished = now > endTime
        val isUpcomingProgram = now < startTime

        // Handed to the click listener by reference
        val isGridView = Ref.BooleanRef()
        if (openedFromMode == OpenedFrom.GRID_VIEW) {
            isGridView.element = true
        }
        // Outside grid view the button is hidden for upcoming programmes and, when not live, for
        // programmes still running or lacking timeshift; e.g. a finished, non-live programme with
        // timeshift shows it. Grid view skips those time checks, and a null listener hides it in
        // every mode.
        if (!isGridView.element && (isUpcomingProgram || (!isLive && (!isFinished || !hasTimeshift))) || listener == null) {
            btnWatch.visibility = View.GONE
        } else {
            btnWatch.visibility = View.VISIBLE
            btnWatch.setOnClickListener(ProgramDetailsClickListener(this, title, description, startTime, endTime, channelLogoUrl, videoUrl, streamId, channelName, isGridView, isLive, hasTimeshift, isPausable))
            // Left and right move between the two buttons, and up/down on the watch button point
            // back to itself so D-pad focus cannot leave it vertically.
            btnClose.nextFocusLeftId = R.id.btnWatchProgram
            btnWatch.nextFocusRightId = R.id.btnCloseDetailsDialog
            btnWatch.nextFocusUpId = R.id.btnWatchProgram
            btnWatch.nextFocusDownId = R.id.btnWatchProgram
        }

        if (!channelLogoUrl.isNullOrEmpty()) {
            Glide.with(this)
                .load(channelLogoUrl)
                .placeholder(R.drawable.programguide_icon_placeholder)
                .error(R.drawable.programguide_icon_placeholder)
                .into(ivChannelLogo)
            ivChannelLogo.visibility = View.VISIBLE
        } else {
            ivChannelLogo.visibility = View.GONE
        }

        // The backdrop and its overlay appear only when a programme icon URL exists;
        // DiskCacheStrategy.NONE keeps this image out of Glide's disk cache.
        if (!programIconUrl.isNullOrEmpty()) {
            backdrop.visibility = View.VISIBLE
            backdropOverlay.visibility = View.VISIBLE

            if (contentContainer != null) {
                // Posting runs the task on a later turn of the UI loop, after this method has
                // returned and the views have been attached.
                contentContainer.post(
                    BackgroundTask4(
                        contentContainer,
                        backdrop,
                        backdropOverlay,
                        14
                    )
                )
            }

            Glide.with(this)
                .load(programIconUrl)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .transform(VignetteTransformation())
                .into(backdrop)
        } else {
            backdrop.visibility = View.GONE
            backdropOverlay.visibility = View.GONE
        }

        btnClose.setOnClickListener(ActionClickListener(this, 11))
        // The focus request is posted rather than made directly, so it runs after onViewCreated
        // finishes.
        btnClose.post(FocusRequester(btnClose, 11))
    }
}
