package editing;

import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.widget.EditText;

import androidx.emoji2.text.EmojiCompat;

import java.lang.ref.WeakReference;

/**
 * Text watcher of an EditText that turns the emoji typed or pasted into it into emoji spans once
 * EmojiCompat has loaded. Deletions are left alone; while EmojiCompat is still loading, the whole
 * text is processed when it finishes.
 */
public final class CacheState implements TextWatcher {
    public final EditText editText;
    public EmojiCompat.InitCallback initCallback;

    public CacheState(EditText editText) {
        this.editText = editText;
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int after) {
        if (editText.isInEditMode() || before > after || !(s instanceof Spannable) || !EmojiCompat.isConfigured()) {
            return;
        }
        EmojiCompat emojiCompat = EmojiCompat.get();
        switch (emojiCompat.getLoadState()) {
            case EmojiCompat.LOAD_STATE_SUCCEEDED:
                emojiCompat.process(s, start, start + after);
                return;
            case EmojiCompat.LOAD_STATE_LOADING:
            case EmojiCompat.LOAD_STATE_DEFAULT:
                if (initCallback == null) {
                    initCallback = new ProcessOnInit(editText);
                }
                emojiCompat.registerInitCallback(initCallback);
                return;
            default:
        }
    }

    @Override
    public final void afterTextChanged(Editable s) {
    }

    /** Processes the whole text of the field once EmojiCompat has loaded, keeping the selection. */
    static final class ProcessOnInit extends EmojiCompat.InitCallback {
        final WeakReference<EditText> editTextRef;

        ProcessOnInit(EditText editText) {
            this.editTextRef = new WeakReference<>(editText);
        }

        @Override
        public void onInitialized() {
            EditText editText = editTextRef.get();
            if (editText == null || !editText.isAttachedToWindow()) {
                return;
            }
            Editable text = editText.getEditableText();
            int selectionStart = Selection.getSelectionStart(text);
            int selectionEnd = Selection.getSelectionEnd(text);
            EmojiCompat.get().process(text);
            if (selectionStart >= 0 && selectionEnd >= 0) {
                Selection.setSelection(text, selectionStart, selectionEnd);
            }
        }
    }
}
