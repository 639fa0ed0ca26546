/*
 * Runnable for the EPG channel assignment editor that does one of two jobs, chosen by kind. Kind 0
 * builds a dialog in code for applying a tvg ID to several channel targets. The dialog holds a
 * title, a message, a prefilled input, a scrollable checkbox per valid target, and select-all,
 * cancel and apply buttons. Any other kind applies the assignments through the fragment's EPG
 * repository and hands either a result task or a failure runner to runOnUiThreadIfAttached. Both
 * paths read initialText and items: kind 0 uses them as the prefill and the candidates, and the
 * other kind passes them to toChannelIdEntries.
 */
package app.epg3;

import android.app.Dialog;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.media3.exoplayer.drm.BundledTaskRunnable;

import app.content.CloudResultInfo;
import app.content.EpgChannelMatcher;
import app.core.PlaylistUtils;
import app.sports.TargetDialogShowListener;
import app.sports.ViewClickDispatcher;
import app.theme2.ThemeHelper;
import app.ui.TargetClickDispatcher;
import ui.DialogUtils;

import com.albevo.wave_iptv.EpgChannelAssignmentEditorFragment;
import com.albevo.wavetvplayer.R;

import java.util.ArrayList;
import java.util.LinkedHashSet;

import androidx.core.content.ContextCompat;
import app.channels.ChannelListener;

public final class RenameDialogRunnable implements Runnable {
    public final int kind;
    public final EpgChannelAssignmentEditorFragment fragment;
    public final String initialText;
    public final ArrayList items;

    public RenameDialogRunnable(EpgChannelAssignmentEditorFragment fragment, String initialText, ArrayList items, int kind) {
        this.kind = kind;
        this.fragment = fragment;
        this.initialText = initialText;
        this.items = items;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        EpgChannelAssignmentEditorFragment that = this.fragment;
        switch (kind) {
            case 0:
                // Returns early when the fragment is detached, since every requireContext call
                // below would throw IllegalStateException.
                if (!that.isAdded()) {
                    return;
                }
                ArrayList<CloudResultInfo> candidates = items;
                // An empty list shows a short toast instead of a dialog. A list holding only null
                // or non-positive-code entries still opens the dialog, with no checkboxes.
                if (candidates.isEmpty()) {
                    PlaylistUtils.makeWaveToast(that.requireContext(), that.getString(R.string.epg_channel_assignment_tvg_rename_no_targets), Toast.LENGTH_SHORT).show();
                    return;
                }

                // The dialog uses a themed context from DialogUtils with WaveDialogTheme, and its
                // title bar is removed so the panel's own title is the only heading.
                Dialog modernRenameDialog = new Dialog(DialogUtils.createThemedDialog(0, that.requireContext()), R.style.WaveDialogTheme);
                modernRenameDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

                LinearLayout panel = new LinearLayout(that.requireContext());
                panel.setOrientation(LinearLayout.VERTICAL);
                // Sizes are given in dp and converted through the fragment's dpToPx.
                panel.setPadding(that.dpToPx(28), that.dpToPx(24), that.dpToPx(28), that.dpToPx(22));
                panel.setBackgroundResource(R.drawable.dialog_background);

                TextView title = new TextView(that.requireContext());
                title.setText(R.string.epg_channel_assignment_tvg_rename_title);
                title.setTextColor(ThemeHelper.resolveColorResource(R.color.text_primary, that.requireContext()));
                title.setTextSize(20);
                title.setTypeface(title.getTypeface(), Typeface.BOLD);
                panel.addView(title);

                TextView message = new TextView(that.requireContext());
                message.setText(R.string.epg_channel_assignment_tvg_rename_message);
                message.setTextColor(ThemeHelper.resolveColorResource(R.color.text_secondary, that.requireContext()));
                message.setTextSize(12);
                // -1 and -2 are the MATCH_PARENT and WRAP_CONTENT constants.
                LinearLayout.LayoutParams messageParams = new LinearLayout.LayoutParams(-1, -2);
                messageParams.topMargin = that.dpToPx(8);
                message.setLayoutParams(messageParams);
                panel.addView(message);

                EditText tvgInput = new EditText(that.requireContext());
                tvgInput.setSingleLine(true);
                tvgInput.setBackgroundResource(R.drawable.epg_dialog_input_bg);
                tvgInput.setTextColor(ThemeHelper.resolveColorResource(R.color.text_primary, that.requireContext()));
                tvgInput.setHintTextColor(ThemeHelper.resolveColorResource(R.color.text_secondary, that.requireContext()));
                tvgInput.setHint(R.string.epg_channel_assignment_tvg_rename_hint);
                // A null or empty initialText falls back to the fragment's current tvg ID input.
                tvgInput.setText(TextUtils.isEmpty(this.initialText) ? that.getTvgIdInput() : this.initialText);
                tvgInput.setSelectAllOnFocus(false);
                tvgInput.setPadding(that.dpToPx(14), that.dpToPx(10), that.dpToPx(14), that.dpToPx(10));
                LinearLayout.LayoutParams inputParams = new LinearLayout.LayoutParams(-1, -2);
                inputParams.topMargin = that.dpToPx(14);
                tvgInput.setLayoutParams(inputParams);
                panel.addView(tvgInput);

                TextView targetsTitle = new TextView(that.requireContext());
                targetsTitle.setText(R.string.epg_channel_assignment_tvg_rename_targets_title);
                targetsTitle.setTextColor(ThemeHelper.resolveColorResource(R.color.text_primary, that.requireContext()));
                targetsTitle.setTextSize(13);
                targetsTitle.setTypeface(targetsTitle.getTypeface(), Typeface.BOLD);
                LinearLayout.LayoutParams targetsTitleParams = new LinearLayout.LayoutParams(-1, -2);
                targetsTitleParams.topMargin = that.dpToPx(16);
                targetsTitle.setLayoutParams(targetsTitleParams);
                panel.addView(targetsTitle);

                ScrollView scrollView = new ScrollView(that.requireContext());
                scrollView.setFillViewport(false);
                // More than five candidates caps the list at 220 dp so it scrolls, while five or
                // fewer let it wrap. The count includes entries that are skipped below.
                LinearLayout.LayoutParams scrollParams = new LinearLayout.LayoutParams(-1, candidates.size() > 5 ? that.dpToPx(220) : -2);
                scrollParams.topMargin = that.dpToPx(8);
                scrollView.setLayoutParams(scrollParams);

                LinearLayout checkboxContainer = new LinearLayout(that.requireContext());
                checkboxContainer.setOrientation(LinearLayout.VERTICAL);
                checkboxContainer.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));

                ArrayList<CheckBox> boxes = new ArrayList<>();
                int rowGap = that.getResources().getDimensionPixelSize(R.dimen.player_dialog_row_gap);
                for (CloudResultInfo target : candidates) {
                    // Only non-null targets with a positive code get a box, and the code is kept
                    // as the box's Integer tag.
                    if (target != null && target.code > 0) {
                        CheckBox checkbox = new CheckBox(that.requireContext());
                        checkbox.setText(target.message);
                        checkbox.setTextColor(ThemeHelper.resolveColorResource(R.color.text_primary, that.requireContext()));
                        checkbox.setTextSize(12);
                        checkbox.setTag(Integer.valueOf(target.code));
                        checkbox.setFocusable(true);
                        checkbox.setFocusableInTouchMode(true);
                        // A retryable target starts checked and disabled, so its box cannot be
                        // unchecked. Other targets start unchecked and editable.
                        checkbox.setChecked(target.retryable);
                        checkbox.setEnabled(!target.retryable);
                        LinearLayout.LayoutParams checkboxParams = new LinearLayout.LayoutParams(-1, -2);
                        // The row gap goes above every box except the first, so three boxes get
                        // two gaps.
                        if (!boxes.isEmpty()) {
                            checkboxParams.topMargin = rowGap;
                        }
                        checkboxContainer.addView(checkbox, checkboxParams);
                        boxes.add(checkbox);
                    }
                }
                scrollView.addView(checkboxContainer);
                panel.addView(scrollView);

                LinearLayout buttonRow = new LinearLayout(that.requireContext());
                buttonRow.setGravity(Gravity.END);
                buttonRow.setOrientation(LinearLayout.HORIZONTAL);
                LinearLayout.LayoutParams buttonRowParams = new LinearLayout.LayoutParams(-1, -2);
                buttonRowParams.topMargin = that.dpToPx(18);
                buttonRow.setLayoutParams(buttonRowParams);

                Button selectButton = that.createSecondaryButton(R.string.epg_channel_assignment_tvg_rename_select_all);
                // Select-all and apply receive the same boxes list.
                selectButton.setOnClickListener(new TargetClickDispatcher(boxes, 20));
                buttonRow.addView(selectButton);

                Button cancelButton = that.createSecondaryButton(R.string.btn_annuler);
                cancelButton.setOnClickListener(new DialogCloseClickListener(modernRenameDialog, 1));
                buttonRow.addView(cancelButton);

                Button applyButton = that.createSecondaryButton(R.string.btn_appliquer);
                applyButton.setBackgroundResource(R.drawable.epg_dialog_button_primary);
                applyButton.setTextColor(ContextCompat.getColorStateList(applyButton.getContext(), R.color.primary_button_content));
                applyButton.setOnClickListener(new ViewClickDispatcher(5, that, tvgInput, boxes, modernRenameDialog));
                buttonRow.addView(applyButton);

                panel.addView(buttonRow);
                modernRenameDialog.setContentView(panel);
                modernRenameDialog.setCancelable(true);
                // The show listener, which gets the input field, is attached before show() so it
                // is in place when the dialog appears.
                DialogUtils.setupDialogWithListener(modernRenameDialog, new TargetDialogShowListener(tvgInput, 6), true);
                modernRenameDialog.show();
                // The window is sized after show(). Width is the screen width minus 48 dp, clamped
                // to 280 to 720 dp. For example, a 1920 px screen at density 2 gives 1920 - 96 =
                // 1824 px, which is capped at 1440 px. The transparent ColorDrawable lets only the
                // panel's background show.
                Window window = modernRenameDialog.getWindow();
                if (window != null) {
                    window.setBackgroundDrawable(new ColorDrawable(0));
                    WindowManager.LayoutParams attrs = window.getAttributes();
                    attrs.width = Math.min(Math.max(that.dpToPx(280), that.getResources().getDisplayMetrics().widthPixels - that.dpToPx(48)), that.dpToPx(720));
                    window.setAttributes(attrs);
                }
                // Puts the cursor at the end of the prefilled text, or at 0 when the text is null.
                tvgInput.setSelection(tvgInput.getText() != null ? tvgInput.getText().length() : 0);
                return;
            default:
                try {
                    // The repository call and the counting happen here. Only the follow-up work
                    // goes through runOnUiThreadIfAttached.
                    ChannelListener result = that.epgRepository.applyAssignments(that.userId, that.playlistId, EpgChannelMatcher.toChannelIdEntries(this.initialText, items), false);
                    // result.ids is cast to LinkedHashSet. Its size, the count of distinct IDs,
                    // goes to BundledTaskRunnable kind 3.
                    int size = ((LinkedHashSet) result.ids).size();
                    that.runOnUiThreadIfAttached(new BundledTaskRunnable(that, items, this.initialText, size, result, 3));
                    return;
                } catch (Exception e) {
                    that.runOnUiThreadIfAttached(new EpgAssignmentActionRunner(that, 4));
                    return;
                }
        }
    }
}
