package app.epg3;

import android.content.Context;
import android.content.Intent;

import app.callbacks.ActionCallback;
import app.callbacks.LazySupplier;
import app.recording.QuickRecordingRequest;
import androidx.activity.result.ActivityResultLauncher;
import com.albevo.wave_iptv.EpgFragment;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.text.Regex;

/**
 * Runs one recording action for the guide: 0 offers the recording choice, 1 submits a quick
 * recording, and any other code opens the recording editor.
 */
public final class RecordingActionFunction implements Function0 {
    /** Identifiant de l'action exécutée par {@link #invoke()}. */
    public final int action;
    /** Fragment auquel l'action est déléguée. */
    public final EpgFragment fragment;
    /** Demande d'enregistrement reprise par les actions. */
    public final QuickRecordingRequest request;
    /** Lanceur d'activité mémorisé, ou null. */
    public final ActivityResultLauncher launcher;

    /**
     * Mémorise les valeurs utilisées par l'action.
     *
     * @param fragment fragment qui exécute l'action.
     * @param request demande d'enregistrement.
     * @param launcher lanceur d'activité, ou null pour démarrer l'activité depuis le fragment.
     * @param action action à exécuter.
     */
    public RecordingActionFunction(EpgFragment fragment, QuickRecordingRequest request, ActivityResultLauncher launcher, int action) {
        this.action = action;
        this.fragment = fragment;
        this.request = request;
        this.launcher = launcher;
    }

    /**
     * Exécute l'action choisie à la construction.
     *
     * @return {@link Unit#INSTANCE}.
     */
    @Override
    public Object invoke() {
        int action = this.action;
        ActivityResultLauncher listener = this.launcher;
        QuickRecordingRequest item = this.request;
        EpgFragment fragment = this.fragment;
        switch(action) {
            case 0 -> {
                Regex regex = EpgFragment.REGEX;
                // Both choices reuse the same fragment, request and launcher. The first runs
                // action 1 and the second runs the editor branch.
                fragment.showRecordingChoice(item, new RecordingActionFunction(fragment, item, listener, 1), new RecordingActionFunction(fragment, item, listener, 2), new LazySupplier(16));
                return Unit.INSTANCE;
            }
            case 1 -> {
                fragment.recordingController.submit(new ActionCallback(fragment, item, listener, 4));
                return Unit.INSTANCE;
            }
            default -> {
                Regex regex = EpgFragment.REGEX;
                // The editor screen is tracked before its intent is built.
                fragment.trackScreen("recording-editor");
                Context context = fragment.requireContext();
                Intent intent = item.toEditorIntent(context);
                // With a launcher the editor starts through it. Without one the fragment starts it
                // directly.
                if (listener != null) {
                    listener.launch(intent);
                } else {
                    fragment.startActivity(intent);
                }
                return Unit.INSTANCE;
            }
        }
    }
}
