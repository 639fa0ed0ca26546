package com.google.firebase.remoteconfig.internal;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.util.Consumer;

import com.albevo.wave_iptv.PreferencesFragment;
import com.albevo.wave_iptv.ProfileSelectionActivity;
import com.albevo.wave_iptv.entity.UserEntity;
import com.albevo.wavetvplayer.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import app.content.LoadState;
import app.core.PlaylistUtils;
import app.dao.SyncManager;
import app.epg3.PreferenceChoice;
import app.epg3.PreferenceSummaryUpdater;
import app.epg3.ResultCallback;
import app.jalmevan.TaskRunner;
import app.playback.PlayerAdvancedOptions;
import app.onboarding.callbacks.LatencyCache;
import app.playback.Action;
import app.privavia.sync.AccountAction;
import app.privavia.sync.MediaId;
import app.privavia.sync.PrivaViaException;
import app.privavia.sync.PrivaViaRepository;
import app.sync.SyncImporter;
import app.ui.ContentType;
import app.ui.StreamKey;
import lastSession.ActionCodes;

/**
 * Small callbacks of several call sites sharing one class; the kind picks the body and how the
 * five captured values are read.
 * <ul>
 * <li>1: (PreferencesFragment, confirm button, create-dialog close task, onDone, callback) the
 * result of the settings' new-PIN step (PinDialogCallbacks).</li>
 * <li>2: (PreferencesFragment, dialog holder, summary, prefs, current normalized preset) a buffer
 * preset row picked in the settings.</li>
 * <li>3: (ProfileSelectionActivity, confirm button, profile, create-dialog close task, onSuccess)
 * the result of the profile screen's new-PIN step (ProfilePinCallbacks).</li>
 * <li>4: (SyncManager, session, content type, section order, hidden sections) saves the section
 * layout; run through {@link #save()}.</li>
 * <li>5: (controller, expanded flag, delay options, first option, delay row) opens or closes the
 * auto-framerate delay options.</li>
 * <li>6: set apart (c_2UnbuiltKinds).</li>
 * <li>9: (repository, MediaId, title prefix, path, JSONObject body) queues a POST for the item.</li>
 * <li>10: (repository, method, request key, path, body text) queues a request.</li>
 * </ul>
 * A PIN result is accepted only when the PIN manager reports it as matched (flag set).
 */
public final class DispatchCallback implements Action, Consumer, ResultCallback, AccountAction {
    public final int kind;
    public final Object a;
    public final Object b;
    public final Object c;
    public final Object d;
    public final Object e;

    public DispatchCallback(Object a, Object b, Object c, Object d, Object e, int kind) {
        this.kind = kind;
        this.a = a;
        this.b = b;
        this.c = c;
        this.d = d;
        this.e = e;
    }

    /** Kinds 5 and 6: a row click. */
    @Override
    public final void run() {
        switch (kind) {
            case 5: {
                boolean[] expanded = (boolean[]) b;
                View options = (View) c;
                View firstOption = (View) d;
                View delayRow = (View) e;
                boolean open = !expanded[0];
                expanded[0] = open;
                if (options != null) {
                    options.setVisibility(open ? View.VISIBLE : View.GONE);
                }
                // Opening moves focus into the options; closing returns it to the delay row, as a
                // picked option does.
                if (open) {
                    if (firstOption != null) {
                        firstOption.requestFocus();
                    }
                } else if (delayRow != null) {
                    delayRow.requestFocus();
                }
                return;
            }
            case 6: {
                PlayerAdvancedOptions owner = (PlayerAdvancedOptions) a;
                Switch toggle = (Switch) d;
                if (toggle == null) {
                    return;
                }
                // The row click asks for the opposite of the switch's state through the same
                // handler as the switch, which may show the confirmation first.
                owner.onLocalTimeshiftToggled((Context) b, (View) c, toggle, (TextView) e, !toggle.isChecked());
                return;
            }
            default:
                return;
        }
    }

    /** Kind 4: stores the section order and hidden sections under the type's layout key. */
    public final Object save() throws JSONException {
        SyncManager manager = (SyncManager) a;
        StreamKey session = (StreamKey) b;
        ContentType type = (ContentType) c;
        JSONObject layout = new JSONObject()
                .put("order", new JSONArray((ArrayList) d))
                .put("hidden", new JSONArray((ArrayList) e));
        ((SyncImporter) manager.generation).submitSnapshot(session, "meta", "layout:" + type.name(), layout);
        return null;
    }

    /** Kinds 1 and 3: the PIN manager's result for the PIN typed in the create dialog. */
    @Override
    public final void accept(Object value) {
        LoadState state = (LoadState) value;
        switch (kind) {
            case 1: {
                PreferencesFragment fragment = (PreferencesFragment) a;
                Button button = (Button) b;
                TaskRunner closeTask = (TaskRunner) c;
                Runnable onDone = (Runnable) d;
                if (!fragment.isAdded()) {
                    return;
                }
                if (state.flag) {
                    closeTask.run();
                    if (onDone != null) {
                        onDone.run();
                    }
                    return;
                }
                button.setEnabled(true);
                showPinError(fragment.requireContext(), state.count);
                return;
            }
            case 3: {
                ProfileSelectionActivity activity = (ProfileSelectionActivity) a;
                Button button = (Button) b;
                TaskRunner closeTask = (TaskRunner) d;
                Runnable onSuccess = (Runnable) e;
                if (activity.isFinishing() || activity.isDestroyed()) {
                    return;
                }
                if (state.flag) {
                    closeTask.run();
                    activity.refreshProfileStates();
                    activity.unlockInProgress = false;
                    onSuccess.run();
                    return;
                }
                button.setEnabled(true);
                showPinError(activity, state.count);
                return;
            }
            default:
                return;
        }
    }

    /** The failure messages of the PIN check: not configured, inactive, incorrect, or generic. */
    private static void showPinError(Context context, int code) {
        int index = code == 0 ? -1 : ActionCodes.ordinalOf(code);
        if (index == 1) {
            PlaylistUtils.makeWaveToast(context, context.getString(R.string.error_pin_not_configured), 1).show();
        } else if (index == 2) {
            PlaylistUtils.makeWaveToast(context, context.getString(R.string.error_pin_inactive), 1).show();
        } else if (index == 3) {
            PlaylistUtils.makeWaveToast(context, context.getString(R.string.error_pin_incorrect), 0).show();
        } else {
            PlaylistUtils.makeWaveToast(context, context.getString(R.string.error_pin_generic), 1).show();
        }
    }

    /** Kind 2: applies the picked buffer preset, like the settings' other preset choice. */
    @Override
    public final void handle(PreferenceChoice choice) {
        if (kind != 2) {
            return;
        }
        PreferencesFragment fragment = (PreferencesFragment) a;
        AlertDialog[] dialogHolder = (AlertDialog[]) b;
        TextView summary = (TextView) c;
        SharedPreferences prefs = (SharedPreferences) d;
        String current = (String) e;
        AlertDialog dialog = dialogHolder[0];
        // Nothing is written unless the guard agrees; when it refuses, it closes the dialog itself.
        if (!fragment.runGuardedAction(dialog, new PreferenceSummaryUpdater(2, prefs, summary, fragment))) {
            return;
        }
        String preset = choice.value;
        // Every custom level shares the one "custom" row: picking it keeps the level in use.
        if ("custom".equals(preset) && current != null && current.startsWith("custom_")) {
            preset = current;
        }
        PreferencesFragment.saveBufferPreset(prefs, preset);
        fragment.showBufferProfileLabel(summary, preset);
        AlertDialog shown = dialogHolder[0];
        if (shown != null) {
            shown.dismiss();
        }
    }

    /** Kinds 9 and 10: queue the request in the account's outbox. */
    @Override
    public final Object perform(LatencyCache session) throws PrivaViaException {
        PrivaViaRepository repository = (PrivaViaRepository) a;
        switch (kind) {
            case 9: {
                MediaId item = (MediaId) b;
                repository.upsertBinding(session, item);
                repository.enqueueOutbox(session, ((String) c).concat(item.key()), "POST", (String) d, (JSONObject) e);
                return null;
            }
            case 10: {
                JSONObject body;
                try {
                    body = new JSONObject((String) e);
                } catch (JSONException error) {
                    throw new PrivaViaException("invalid_action");
                }
                repository.enqueueOutbox(session, (String) c, (String) b, (String) d, body);
                return null;
            }
            default:
                return null;
        }
    }
}
