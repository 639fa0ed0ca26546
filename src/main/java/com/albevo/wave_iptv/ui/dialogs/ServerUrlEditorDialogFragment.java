/*
 * Edits one server URL in a dialog built for D-pad and remote navigation as well as touch.
 * Arguments give the entry id (-1 for add mode) and the starting URL, and the pending result
 * fields plus the delivered flag are saved and restored so a dismissal after recreation still
 * reports them. onDismiss turns the pending fields into the result bundle; without a save it
 * reports saved false, id -1 and null URLs. Keyboard work goes through focusAndShowKeyboard and
 * hideKeyboard, which record the target view and the focus flag in fields. Left and right key
 * presses on the buttons are resolved by handleDpadKey.
 */
package com.albevo.wave_iptv.ui.dialogs;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import app.dispatch.FocusChangeListener;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import app.ui.ActionQueueHolder;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.albevo.wavetvplayer.R;

import app.callbacks2.ForwardingCallback;

import app.dispatch2.SwitchRunnable;

import app.ui2.ServerUrlClickListener;
import app.ui2.EditorActionListener;
import app.ui2.DialogKeyListener;
import app.ui2.DialogFocusTask;
import app.ui2.ServerUrlSaveClickListener;
import app.ui2.ServerUrlKeyListener;
import ui.DialogUtils;


/**
 * Adds or edits one server URL. It reports back exactly once, on dismiss, through a result bundle
 * under REQUEST_KEY that holds the saved flag, entry id, URL and the URL it was opened with.
 */
public final class ServerUrlEditorDialogFragment extends DialogFragment {

    public static final String REQUEST_KEY = "server_url_editor_result";
    public static final String RESULT_SAVED = "server_url_editor_saved";
    public static final String RESULT_ENTRY_ID = "server_url_editor_entry_id";
    public static final String RESULT_SERVER_URL = "server_url_editor_value";
    /** The URL the editor was opened with (empty or null in add mode). */
    public static final String RESULT_ORIGINAL_URL = "server_url_editor_original_value";

    private static final String STATE_RESULT_DELIVERED = "state_result_delivered";
    private static final String STATE_PENDING_RESULT_SAVED = "state_pending_result_saved";
    private static final String STATE_PENDING_RESULT_ENTRY_ID = "state_pending_result_entry_id";
    private static final String STATE_PENDING_RESULT_SERVER_URL = "state_pending_result_server_url";

    private static final String ARG_ENTRY_ID = "arg_entry_id";
    private static final String ARG_CURRENT_URL = "arg_current_url";

    /**
     * Set once the result bundle is sent; it is saved and restored so the result is never sent
     * twice across recreation.
     */
    public boolean resultDelivered;
    public boolean pendingResultSaved;
    /**
     * -1 means no entry; onDismiss also reports -1 whenever nothing was saved.
     */
    public long pendingEntryId = -1L;
    @Nullable
    public String pendingServerUrl;

    @Nullable
    public TextInputLayout urlLayout;
    @Nullable
    public TextInputEditText urlInput;
    @Nullable
    public View focusedView;
    /**
     * Set from the root window insets in onViewCreated.
     */
    public boolean imeVisible;
    public boolean focusRequested;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.WaveDialogTheme);

        // Pending values come back from saved state so the result sent on a later dismiss matches
        // what was pending before recreation.
        if (savedInstanceState != null) {
            resultDelivered = savedInstanceState.getBoolean(STATE_RESULT_DELIVERED, false);
            pendingResultSaved = savedInstanceState.getBoolean(STATE_PENDING_RESULT_SAVED, false);
            pendingEntryId = savedInstanceState.getLong(STATE_PENDING_RESULT_ENTRY_ID, -1L);
            pendingServerUrl = savedInstanceState.getString(STATE_PENDING_RESULT_SERVER_URL);
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Context themed = DialogUtils.createThemedDialog(R.style.WaveDialogTheme, requireContext());
        Dialog dialog = new Dialog(themed, R.style.WaveDialogTheme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        DialogUtils.setupDialogWithListener(dialog, null, false);
        return dialog;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_server_url_editor, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Without arguments the dialog opens in add mode with an empty field.
        long entryId = getArguments() != null ? getArguments().getLong(ARG_ENTRY_ID, -1L) : -1L;
        String currentUrl = getArguments() != null ? getArguments().getString(ARG_CURRENT_URL) : null;

        TextView title = view.findViewById(R.id.tvServerUrlEditorTitle);
        urlLayout = view.findViewById(R.id.tilServerUrlEditor);
        urlInput = view.findViewById(R.id.etServerUrlEditor);
        Button cancelButton = view.findViewById(R.id.btnCancelServerUrlEditor);
        Button saveButton = view.findViewById(R.id.btnSaveServerUrlEditor);

        // Read before the insets listener is installed, so the field holds a value before the
        // first insets dispatch.
        imeVisible = isImeVisible(view);

        ViewCompat.setOnApplyWindowInsetsListener(view, new ForwardingCallback(this, 7));
        // Asks for a new insets pass so the listener just installed receives the current insets.
        ViewCompat.requestApplyInsets(view);

        // An id of -1 picks the add title; any other id picks the edit title.
        title.setText(entryId == -1L
                ? R.string.server_urls_editor_add_title
                : R.string.server_urls_editor_edit_title);

        if (currentUrl != null) {
            urlInput.setText(currentUrl);
            // Puts the caret after the last character; for a 20-character URL the selection index
            // is 20.
            urlInput.setSelection(currentUrl.length());
        }

        urlInput.setFocusable(true);
        urlInput.setFocusableInTouchMode(true);
        // The cursor starts hidden; hideKeyboard hides it again on text input views.
        urlInput.setCursorVisible(false);

        // Wrapped so an exception here cannot stop the rest of the setup.
        try {
            urlInput.setShowSoftInputOnFocus(true);
        } catch (Exception ignored) {
        }

        urlInput.setOnClickListener(new ServerUrlClickListener(this, 2));
        urlInput.setOnFocusChangeListener(new FocusChangeListener(this, 13));
        urlInput.setOnKeyListener(new ActionQueueHolder(this, 12));
        urlInput.setOnEditorActionListener(new EditorActionListener(this, saveButton));
        urlLayout.setOnClickListener(new ServerUrlClickListener(this, 0));

        cancelButton.setOnClickListener(new ServerUrlClickListener(this, 1));
        // The save listener gets the entry id read here, not a fresh read of the arguments.
        saveButton.setOnClickListener(new ServerUrlSaveClickListener(this, entryId));

        // Explicit focus links: down from the field goes to Cancel, and up from either button goes
        // back to the field.
        urlInput.setNextFocusDownId(cancelButton.getId());
        cancelButton.setNextFocusUpId(urlInput.getId());
        saveButton.setNextFocusUpId(urlInput.getId());
        // Each button's key listener is handed the opposite button, which is what handleDpadKey
        // expects as otherButton.
        cancelButton.setOnKeyListener(new ServerUrlKeyListener(this, saveButton, 0));
        saveButton.setOnKeyListener(new ServerUrlKeyListener(this, cancelButton, 1));

        // Posted so it runs after the view is attached.
        urlInput.post(new SwitchRunnable(this, 14));
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        View root = getView();
        if (dialog != null) {
            // Styles the inner dialog layout when it exists and falls back to the root view
            // otherwise.
            View themedRoot = root != null
                    ? root.findViewById(R.id.layoutServerUrlEditorDialog)
                    : null;
            DialogUtils.styleDialog(dialog, themedRoot != null ? themedRoot : root);
        }
        Window window = dialog != null ? dialog.getWindow() : null;
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Clearing FLAG_ALT_FOCUSABLE_IM lets this window take input method input;
            // ALWAYS_HIDDEN keeps the keyboard closed when the window gets focus, and ADJUST_PAN
            // pans the window instead of resizing it.
            window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
                    | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
            // 66% of the screen width, truncated; 1920 px gives 1267.2, so 1267 px.
            int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.66f);
            window.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.CENTER);
        }

        if (dialog != null) {
            dialog.setOnKeyListener(new DialogKeyListener(this, dialog, 1));
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // The fields are written before calling super, under their own keys.
        outState.putBoolean(STATE_RESULT_DELIVERED, resultDelivered);
        outState.putBoolean(STATE_PENDING_RESULT_SAVED, pendingResultSaved);
        outState.putLong(STATE_PENDING_RESULT_ENTRY_ID, pendingEntryId);
        outState.putString(STATE_PENDING_RESULT_SERVER_URL, pendingServerUrl);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        if (!resultDelivered) {
            boolean saved = pendingResultSaved;
            // Without a save the id is forced to -1 and both URLs to null, whatever the pending
            // fields hold; e.g. Cancel sends saved false, id -1 and null URLs.
            long entryId = pendingResultSaved ? pendingEntryId : -1L;
            String serverUrl = pendingResultSaved ? pendingServerUrl : null;
            // The original URL is reported only alongside a saved result.
            String originalUrl = pendingResultSaved && getArguments() != null
                    ? getArguments().getString(ARG_CURRENT_URL) : null;

            if (!resultDelivered) {
                resultDelivered = true;
                Bundle result = new Bundle();
                result.putBoolean(RESULT_SAVED, saved);
                result.putLong(RESULT_ENTRY_ID, entryId);
                result.putString(RESULT_SERVER_URL, serverUrl);
                result.putString(RESULT_ORIGINAL_URL, originalUrl);
                // Sent through the parent fragment manager, so a listener registered there under
                // REQUEST_KEY receives it.
                getParentFragmentManager().setFragmentResult(REQUEST_KEY, result);
            }
        }

        // View references are dropped on dismiss as well as in onDestroyView.
        urlInput = null;
        urlLayout = null;
        focusedView = null;
        focusRequested = false;
        super.onDismiss(dialog);
        DialogUtils.onDialogDismissed(dialog);
    }

    @Override
    public LayoutInflater onGetLayoutInflater(@Nullable Bundle savedInstanceState) {
        return super.onGetLayoutInflater(savedInstanceState)
                .cloneInContext(DialogUtils.createThemedDialog(R.style.WaveDialogTheme, requireContext()));
    }

    @Override
    public void onDestroyView() {
        View view = getView();
        if (view != null) {
            // Detaches the insets callback, which was built with this fragment, before the view is
            // torn down.
            ViewCompat.setOnApplyWindowInsetsListener(view, null);
        }
        focusedView = null;
        focusRequested = false;
        super.onDestroyView();
    }

    /**
     * Makes the view focusable first, since requestFocus fails on a view that is not, then posts a
     * follow-up task 50 ms later.
     */
    public void focusAndShowKeyboard(View view) {
        focusedView = view;
        focusRequested = true;
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);

        if (view instanceof TextInputEditText) {
            try {
                ((TextInputEditText) view).setShowSoftInputOnFocus(true);
            } catch (Exception ignored) {
            }
        }

        view.requestFocus();
        view.postDelayed(new DialogFocusTask(this, view, 0), 50L);
    }

    /**
     * Only key-down events are handled, so key-up events return false and pass through. Up always
     * moves focus to the field when it exists.
     */
    public boolean handleDpadKey(View currentView, Button otherButton, int keyCode, @Nullable KeyEvent event) {
        if (event == null || event.getAction() != KeyEvent.ACTION_DOWN) {
            return false;
        }

        if (keyCode == KeyEvent.KEYCODE_DPAD_UP && urlInput != null) {
            urlInput.requestFocus();
            return true;
        }

        // Left and right compare the horizontal centers of the two buttons. Say this button is at
        // x 600 with width 200 (center 700) and the other is at x 300 with width 200 (center 400).
        // LEFT switches because 400 < 700, while RIGHT does not switch. Both keys are consumed
        // either way, so sideways focus never leaves the pair.
        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            int[] buttonCenter = new int[2];
            currentView.getLocationOnScreen(buttonCenter);
            int centerX = buttonCenter[0] + currentView.getWidth() / 2;
            int[] otherCenterPos = new int[2];
            otherButton.getLocationOnScreen(otherCenterPos);
            int otherCenterX = otherCenterPos[0] + otherButton.getWidth() / 2;
            boolean shouldSwitch = keyCode == KeyEvent.KEYCODE_DPAD_LEFT
                    ? otherCenterX < centerX
                    : otherCenterX > centerX;
            if (shouldSwitch && otherButton.isEnabled() && otherButton.isFocusable()) {
                otherButton.requestFocus();
            }
            return true;
        }

        // Any other key is left for default handling.
        return false;
    }

    public void hideKeyboard(@Nullable View view, boolean restoreFocusToInput) {
        // Needs a non-null view and an added fragment, since requireContext below throws when the
        // fragment is not added.
        if (view == null || !isAdded()) {
            return;
        }

        // The view and whether focus should return to the field are recorded before hiding.
        focusedView = view;
        focusRequested = restoreFocusToInput;

        InputMethodManager imm = (InputMethodManager) requireContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Hides through the input method manager using the view's window token, then again
            // through the window insets controller below.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

        if (getDialog() != null && getDialog().getWindow() != null) {
            // 8 is the IME insets type
            new WindowInsetsControllerCompat(getDialog().getWindow(), view).hide(8);
        }

        if (view instanceof TextInputEditText) {
            ((TextInputEditText) view).setCursorVisible(false);
        }
    }

    /**
     * Returns false for a null view or when no root insets are available, for example before the
     * view is attached.
     */
    public static boolean isImeVisible(@Nullable View view) {
        if (view == null) {
            return false;
        }
        WindowInsetsCompat insets = ViewCompat.getRootWindowInsets(view);
        return insets != null && insets.isVisible(8);
    }
}
