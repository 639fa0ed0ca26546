// DialogClickHandler3's kind 0 body (the EPG placeholder scope dialog's "apply"). ViewClickDispatcher kind 4 builds
// kind 0 (EpgChannelAssignmentEditorFragment.showPlaceholderDialog -> DialogShowListener2 kind 2), so the kind is built
// by running code; but the body hands `new EpgRefreshTask(fragment, appContext, scope, targetId, channelKey,
// channelName)` to an Executor, a Runnable with a 6-argument shape that this tree's app.epg3.EpgRefreshTask (9
// parameters, an EpgFragment guide refresh with a suspend run(), committed by EpgStateCommitter) doesn't have:
// another version. Set apart as it is, out of the build. Kind 1 (kind1: the guide's audio track dialog) is built by
// nothing in this tree and calls EpgFragment members of another version (requestAudioPassthrough,
// applyAudioPassthrough); set apart as it is too.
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

public final class DialogClickHandler3UnbuiltKinds implements DialogInterface.OnClickListener {
    public Object primary;
    public Object secondary;
    public Object tertiary;
    public Object quaternary;
    public Object quinary;

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        Object quaternary = this.quaternary;
        Object quinary = this.quinary;
        Object tertiary = this.tertiary;
        Object secondary = this.secondary;
        Object primary = this.primary;
                EpgChannelAssignmentEditorFragment fragment = (EpgChannelAssignmentEditorFragment) primary;
                RadioButton rbGroup = (RadioButton) secondary;
                RadioButton rbPlaylist = (RadioButton) tertiary;
                String channelKey = (String) quinary;
                String channelName = (String) quaternary;
                long targetId;
                String scope;
                if (rbGroup.isChecked()) {
                    Long groupId = fragment.assignmentState.groupId;
                    // With no group selected, Long.MIN_VALUE is passed on as the target id.
                    targetId = groupId != null ? groupId.longValue() : Long.MIN_VALUE;
                    scope = "group";
                } else if (rbPlaylist.isChecked()) {
                    targetId = fragment.playlistId;
                    scope = "playlist";
                } else {
                    targetId = fragment.localChannelId;
                    scope = "channel";
                }

                // The flag is set before the task starts, so a repeated click cannot launch a
                // second refresh.
                if (fragment.isAdded() && !fragment.placeholderDialogShowing) {
                    fragment.placeholderDialogShowing = true;
                    fragment.setOverlayBusy(true);
                    android.content.Context appContext = fragment.requireContext().getApplicationContext();
                    fragment.autoSearchExecutor.execute(new EpgRefreshTask(fragment, appContext, scope, targetId, channelKey, channelName));
                }
    }

    /** Kind 1's recovered body, as it was. */
    final void kind1(DialogInterface dialogInterface, int i) {
        Object quaternary = this.quaternary;
        Object quinary = this.quinary;
        Object tertiary = this.tertiary;
        Object secondary = this.secondary;
        Object primary = this.primary;
        switch (1) {
            case 1: {
                List trackOptions = (List) primary;
                String[] languageStrings = (String[]) secondary;
                EpgFragment epgFragment = (EpgFragment) tertiary;
                ExoPlayer vlcPlayer = (ExoPlayer) quinary;
                Context context = (Context) quaternary;
                Regex regex = EpgFragment.REGEX;
                // The clicked row indexes both arrays; an index out of range yields null and is
                // reported as a failed change.
                TrackOption selectedOption = (TrackOption) CollectionsKt.getOrNull(trackOptions, i);
                String languageDisplayName = ArraysKt.getOrNull(languageStrings, i);
                boolean trackChanged = true;

                // When the player is not ready the dialog just closes; no result toast is shown.
                if (!epgFragment.isPlayerReady(vlcPlayer)) {
                    epgFragment.handleDialogClosed();
                    dialogInterface.dismiss();
                    epgFragment.refreshPlayer(true);
                } else {
                    TrackPreferenceHelper trackPreferenceHelper = epgFragment.trackPreferenceHelper;
                    if (selectedOption != null) {
                        Tracks.Group group = selectedOption.group;
                        // Support value 1 takes the passthrough path, which depends on device
                        // support and a playable video URL.
                        if (selectedOption.support == 1) {
                            Context appContext = context.getApplicationContext();
                            if (appContext == null) {
                                appContext = context;
                            }

                            if (!RendererFactories.supportsPassthrough(appContext)) {
                                // trackChanged becomes false here, so the generic error toast also
                                // follows.
                                PlaylistUtils.makeToast(context, R.string.audio_passthrough_status_not_supported, 0).show();
                                trackChanged = false;
                            } else {
                                // Type 1 is Media3's audio track type; only audio tracks update
                                // the saved preference.
                                if (group.getType() == 1) {
                                    Format format = selectedOption.getFormat();
                                    trackPreferenceHelper.selectedLanguage = null;
                                    trackPreferenceHelper.audioPreference = FormatMapper.fromFormat(format);
                                    TrackPreferenceHelper.saveAudioSelection(context, format);
                                }

                                PlaybackParams playbackParams = (PlaybackParams) epgFragment.getPlaybackCoordinator().selectedChannel.getValue();
                                if (playbackParams != null && playbackParams.hasVideoUrl()) {
                                    // Passthrough is requested if the setting is off, or applied
                                    // to the current params if it is on.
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
                            // A direct override needs a player and a supported audio track;
                            // anything else counts as a failure.
                            if (vlcPlayer != null && group.getType() == 1 && selectedOption.isSupported()) {
                                TrackPreferenceHelper.overrideAudioTrack(vlcPlayer, selectedOption);

                                // The language preference is cleared and the chosen format stored
                                // in its place.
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
                    // Called before dismiss on every path that gets past the readiness check.
                    epgFragment.handleDialogClosed();
                    dialogInterface.dismiss();
                    if (trackChanged) {
                        // The success toast needs a display name for the clicked row.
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
