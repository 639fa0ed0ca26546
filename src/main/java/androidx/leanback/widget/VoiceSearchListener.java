package androidx.leanback.widget;

import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.SpeechRecognizer;

import com.albevo.wave_iptv.GlobalSearchActivity;

import java.util.ArrayList;

/**
 * Recognition listener of the in-app voice search: GlobalSearchActivity's recognizer;
 * the first recognized text is submitted to the search view, as the system speech screen's result
 * is in onActivityResult, and listening ends on results or error.
 */
public final class VoiceSearchListener implements RecognitionListener {
    public final Object target;

    public VoiceSearchListener(Object target) {
        this.target = target;
    }

    @Override
    public void onReadyForSpeech(Bundle params) {
    }

    @Override
    public void onBeginningOfSpeech() {
    }

    @Override
    public void onRmsChanged(float rmsdB) {
    }

    @Override
    public void onBufferReceived(byte[] buffer) {
    }

    @Override
    public void onEndOfSpeech() {
    }

    @Override
    public void onError(int error) {
        GlobalSearchActivity activity = (GlobalSearchActivity) target;
        activity.listeningActive = false;
    }

    @Override
    public void onResults(Bundle results) {
        GlobalSearchActivity activity = (GlobalSearchActivity) target;
        activity.listeningActive = false;
        ArrayList<String> matches = results != null ? results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION) : null;
        if (matches != null && !matches.isEmpty() && activity.searchView != null) {
            activity.searchView.setQuery(matches.get(0), true);
        }
    }

    @Override
    public void onPartialResults(Bundle partialResults) {
    }

    @Override
    public void onEvent(int eventType, Bundle params) {
    }
}
