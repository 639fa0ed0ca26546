/*
 * Handles clicks in the player's subtitle pickers, with the clicked position i indexing into the
 * list this listener holds. Kind 0 stores the chosen language in the IPTVPrefs preferences, or
 * removes it if the choice is empty or out of range. If OpenSubtitles is enabled with
 * auto-download, it then clears the current subtitle state and fetches again. Every other kind
 * passes the chosen TrackDescriptor to handleSubtitleAction.
 */
package app.epg3;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.albevo.wave_iptv.VideoPlayerActivity;
import com.albevo.wavetvplayer.R;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;

/**
 * Click listeners for the subtitle-language picker and the subtitle-action picker shown in
 * the player.
 */
public final class SubtitleLanguageListener implements DialogInterface.OnClickListener {

    public final int kind;
    public final VideoPlayerActivity activity;
    public final ArrayList languages;

    /**
     * For kind 0 the list must hold Strings, and for every other kind it must hold TrackDescriptor
     * items. The elements are cast on click.
     */
    public SubtitleLanguageListener(VideoPlayerActivity activity, ArrayList languages, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.languages = languages;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        int kind = this.kind;
        ArrayList arrayList = this.languages;
        VideoPlayerActivity activity = this.activity;
        switch (kind) {
            case 0:
                ExecutorService executorService = VideoPlayerActivity.backgroundExecutor;
                String language = null;
                try {
                    // An index at or past the end leaves language null, so the preference is
                    // removed. A list of three entries with i = 3 does this. A negative index
                    // passes this test, and get then throws, which the catch absorbs, leaving the
                    // preference unchanged.
                    if (arrayList.size() > i) {
                        language = (String) arrayList.get(i);
                    }
                    SharedPreferences.Editor editor = activity.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE).edit();
                    if (TextUtils.isEmpty(language)) {
                        editor.remove("open_subtitles_pref_lang");
                    } else {
                        editor.putString("open_subtitles_pref_lang", language);
                    }
                    // apply() commits the edit in memory and writes to disk in the background, so
                    // the click handler does not block.
                    editor.apply();
                } catch (Exception ignored) {
                }
                // The refetch is outside the try block, so it still runs when saving the
                // preference failed.
                if (activity.isOpenSubtitlesEnabled() && activity.shouldAutoDownloadSubtitles()) {
                    // The current key, config, active items and pending media are all cleared
                    // before the searching toast and the new fetch.
                    activity.currentSubtitleKey = null;
                    activity.subtitleConfig = null;
                    activity.activeItems.clear();
                    activity.resetPendingMedia();
                    Toast.makeText(activity, activity.getString(R.string.opensubtitles_searching), Toast.LENGTH_SHORT).show();
                    activity.fetchSubtitles(activity.openSubtitlesFileId, true);
                    break;
                }
                break;
            default:
                ExecutorService executorService2 = VideoPlayerActivity.backgroundExecutor;
                // Both bounds are checked, so a click outside the list is ignored.
                if (i >= 0 && i < arrayList.size()) {
                    activity.handleSubtitleAction((TrackDescriptor) arrayList.get(i));
                    break;
                }
                break;
        }
    }
}
