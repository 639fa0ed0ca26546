package editing;

import android.text.Editable;

import androidx.emoji2.text.SpannableBuilder;

/**
 * Editable factory that WatchHistorySync's EditText form installs once for all fields. When the
 * framework's DynamicLayout watcher class was found, new editables are span builders that keep
 * that watcher informed of emoji span changes; otherwise they are the plain framework editables.
 */
public final class WatcherFactory extends Editable.Factory {
    public static final Object lock = new Object();
    public static volatile Editable.Factory instance;
    public static Class<?> watcherClass;

    public WatcherFactory() {
    }

    @Override
    public Editable newEditable(CharSequence source) {
        if (watcherClass != null) {
            return SpannableBuilder.create(watcherClass, source);
        }
        return super.newEditable(source);
    }
}
