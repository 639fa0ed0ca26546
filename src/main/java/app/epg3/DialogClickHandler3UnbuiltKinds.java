// DialogClickHandler3's kind 1 (the guide's audio track dialog), set apart as it is, out of the build: nothing in this
// tree builds kind 1, and it calls EpgFragment members of another version (requestAudioPassthrough,
// applyAudioPassthrough). (Kind 0, the EPG placeholder scope dialog's "apply", came back: its task is TaskRunnable2's
// placeholder save.)
package app.epg3;

import android.content.DialogInterface;
import android.content.Context;
import androidx.media3.common.Format;
import androidx.media3.common.Tracks;
import androidx.media3.exoplayer.ExoPlayer;
import app.core.PlayerSettings;
import app.core.PlaylistUtils;
import app.net.RendererFactories;
import app.playback.FormatMapper;
import app.playback.PlaybackParams;
import app.playback.TrackOption;
import app.playback.TrackPreferenceHelper;
import com.albevo.wave_iptv.EpgFragment;
import com.albevo.wavetvplayer.R;
import java.util.List;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.text.Regex;
import android.widget.RadioButton;

import com.albevo.wave_iptv.EpgChannelAssignmentEditorFragment;

/**
 * Dialog click listener whose five public fields are filled in before the dialog is shown; kind1
 * reads them as the track options, their labels, the guide fragment, a context and the player.
 */
public final class DialogClickHandler3UnbuiltKinds implements DialogInterface.OnClickListener {
    public Object primary;
    public Object secondary;
    public Object tertiary;
    public Object quaternary;
    public Object quinary;

    /** Kind 1's recovered body, as it was. */
    final void kind1(DialogInterface dialogInterface, int i) {
        // The fields are copied into locals once, so the casts below see one consistent set even
        // if the fields are reassigned.
        Object quaternary = this.quaternary;
        Object quinary = this.quinary;
        Object tertiary = this.tertiary;
        Object secondary = this.secondary;
        Object primary = this.primary;
        switch (1) {
            case 1: {
                // The options list and the labels array are both indexed by the clicked position,
                // so they must list tracks in the same order as the dialog's items.
                List trackOptions = (List) primary;
                String[] languageStrings = (String[]) secondary;
                EpgFragment epgFragment = (EpgFragment) tertiary;
                ExoPlayer vlcPlayer = (ExoPlayer) quinary;
                Context context = (Context) quaternary;
                Regex regex = EpgFragment.REGEX;
                // getOrNull yields null for an index out of range: with three options a click at
                // position 3 gives null, which ends in the error toast.
                TrackOption selectedOption = (TrackOption) CollectionsKt.getOrNull(trackOptions, i);
                String languageDisplayName = ArraysKt.getOrNull(languageStrings, i);
                // Starts true, and every path that cannot apply the choice clears it; its value
                // alone picks the toast shown at the end.
                boolean trackChanged = true;

                // When the player is not ready, the dialog is closed and the player rebuilt, and
                // no toast is shown either way.
                if (!epgFragment.isPlayerReady(vlcPlayer)) {
                    epgFragment.handleDialogClosed();
                    dialogInterface.dismiss();
                    epgFragment.refreshPlayer(true);
                } else {
                    TrackPreferenceHelper trackPreferenceHelper = epgFragment.trackPreferenceHelper;
                    if (selectedOption != null) {
                        Tracks.Group group = selectedOption.group;
                        // An option with support 1 takes the passthrough route, which needs device
                        // support and a playing channel instead of a direct track override.
                        if (selectedOption.support == 1) {
                            // The application context is preferred and the given context stands in
                            // when it is null.
                            Context appContext = context.getApplicationContext();
                            if (appContext == null) {
                                appContext = context;
                            }

                            if (!RendererFactories.supportsPassthrough(appContext)) {
                                PlaylistUtils.makeToast(context, R.string.audio_passthrough_status_not_supported, 0).show();
                                trackChanged = false;
                            } else {
                                // Type 1 is the media3 audio track type; only audio groups record
                                // the choice as the saved audio preference.
                                if (group.getType() == 1) {
                                    Format format = selectedOption.getFormat();
                                    // The language preference is cleared so that the saved format,
                                    // not an earlier language pick, decides later track selection.
                                    trackPreferenceHelper.selectedLanguage = null;
                                    trackPreferenceHelper.audioPreference = FormatMapper.fromFormat(format);
                                    TrackPreferenceHelper.saveAudioSelection(context, format);
                                }

                                PlaybackParams playbackParams = (PlaybackParams) epgFragment.getPlaybackCoordinator().selectedChannel.getValue();
                                // Without a channel that has a video URL there is nothing to apply
                                // passthrough to, so the change counts as failed.
                                if (playbackParams != null && playbackParams.hasVideoUrl()) {
                                    // With passthrough off in the settings the fragment is asked
                                    // to turn it on; with it already on, it is applied to the
                                    // current channel's parameters.
                                    if (!PlayerSettings.getInstance(appContext).isAudioPassthroughEnabled()) {
                                        epgFragment.requestAudioPassthrough(true);
                                    } else {
                                        epgFragment.applyAudioPassthrough(playbackParams);
                                    }
                                } else {
                                    trackChanged = false;
                                }
                            }
                        } else {
                            // A direct override needs a player, an audio group and an option the
                            // player supports; missing any one counts as failure.
                            if (vlcPlayer != null && group.getType() == 1 && selectedOption.isSupported()) {
                                TrackPreferenceHelper.overrideAudioTrack(vlcPlayer, selectedOption);

                                trackPreferenceHelper.selectedLanguage = null;
                                Format format = selectedOption.getFormat();
                                trackPreferenceHelper.audioPreference = FormatMapper.fromFormat(format);
                                TrackPreferenceHelper.saveAudioSelection(context, format);
                            } else {
                                trackChanged = false;
                            }
                        }
                    } else {
                        trackChanged = false;
                    }
                    // In the ready branch the dialog is closed and dismissed on every path before
                    // any toast is shown.
                    epgFragment.handleDialogClosed();
                    dialogInterface.dismiss();
                    if (trackChanged) {
                        // A success with no label for the clicked position shows no toast at all.
                        if (languageDisplayName != null) {
                            PlaylistUtils.makeWaveToast(context, epgFragment.getString(R.string.toast_piste_audio_changee, languageDisplayName), 0).show();
                        }
                    } else {
                        PlaylistUtils.makeToast(context, R.string.toast_erreur_lors_du_changement_de_piste_audio, 0).show();
                    }
                }
                break;
            }
        }
    }
}
