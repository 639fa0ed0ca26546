// Members of ExceptionThrowers that nothing in this tree calls and that cannot compile here (classes that exist nowhere / private library members / another version of the screen); set apart as they are, out of the build.
package app.error;

import com.albevo.wave_iptv.EpisodeEntity;

public abstract class ExceptionThrowersUnbuiltKinds {
    public static void throwDownloadResult(Object value, String prefix) throws DownloadResult {
        // The prefix and value are joined with no separator, so the prefix must carry its own
        // spacing.
        String message = new StringBuilder(prefix).append(value).toString();
        throw new DownloadResult(message);
    }

    @Override
    public Object get(Object episode) {
        // The argument must be an EpisodeEntity, or the cast throws.
        return ((EpisodeEntity) episode).id;
    }
}
