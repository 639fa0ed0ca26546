/*
 * Action that toggles a recording from the EPG. With an active recording it stops it, directly in
 * TV mode and otherwise through a stop action item. Without one, it picks a guide schedule and
 * works out the channel id, group id, tvg id, title, logo, stream URL and server program id. Each
 * value has its own order of precedence over the channel entity, the schedule's program and
 * channel, and the options popup state, and the results go to EpgFragment.startRecording.
 */
package app.epg3;

import android.text.Spanned;

import com.albevo.wave_iptv.ChaineTVEntity;
import com.albevo.wave_iptv.EpgFragment;
import com.albevo.wave_iptv.entity.RecordingEntity;
import com.albevo.wavetvplayer.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.text.Regex;
import kotlin.text.StringsKt;

public final class RecordingStartAction
        implements Function0 {

	public final EpgFragment
    fragment;
	public final RecordingEntity
    activeRecording;
	public final
    ProgramGuideSchedule item;
	public final
    ProgramGuideSchedule itemFromGuide;
	public final
    ChaineTVEntity channelEntity;
	public final
    EpgOptionsPopupState
    optionsStateForChannel;
	public final String
    overrideTitle;
	public final boolean
    fromProgramGuide;

	public RecordingStartAction(
			EpgFragment epgFragment,
			RecordingEntity recordingEntity,
			ProgramGuideSchedule programGuideSchedule,
			ProgramGuideSchedule programGuideSchedule2,
			ChaineTVEntity chaineTVEntity,
			EpgOptionsPopupState epgOptionsPopupState,
			String overrideTitle,
			boolean fromProgramGuide) {
		this.fragment = epgFragment;
		this.activeRecording = recordingEntity;
		this.item =
                programGuideSchedule;
		this.itemFromGuide =
                programGuideSchedule2;
		this.channelEntity = chaineTVEntity;
		this.optionsStateForChannel =
                epgOptionsPopupState;
		this.overrideTitle = overrideTitle;
		this.fromProgramGuide = fromProgramGuide;
	}

	@Override // kotlin.jvm.functions.Function0
	public final Object invoke() {
		EpgFragment epgFragment = this.fragment;
		RecordingEntity activeRec =
                this.activeRecording;
        ProgramGuideSchedule item =
                this.item;
        ProgramGuideSchedule itemFromGuide =
                this.itemFromGuide;
		ChaineTVEntity channelEntity =
                this.channelEntity;
		EpgOptionsPopupState optionsStateForChannel =
                this.optionsStateForChannel;
		String overrideTitle =
                this.overrideTitle;
		boolean fromProgramGuide =
                this.fromProgramGuide;
		Regex regex = EpgFragment.LIST_REGEX;
		// Runs before either branch, so the selection is cleared even when nothing else happens.
		epgFragment.clearSelection();
		if (activeRec != null) {
			long id = activeRec.id;
			// Ids of 0 or below, or a fragment not attached, make the stop path do nothing.
			if (id > 0
					&& epgFragment.isAdded()) {
				if (!EpgFragment.isTvMode()) {
					// Outside TV mode the stop is offered as an action item whose
					// EpgActionSupplier, in mode 0, carries the recording id.
					epgFragment.showActionItem(
							R.string
									.tv_my_wave_action_stop_recording,
							new EpgActionSupplier(
									epgFragment,
									id,
									0));
				} else {
					epgFragment.stopRecording(
							id);
				}
			}
		} else {
			// item is used only when it is non-null and fromProgramGuide is set, otherwise
			// itemFromGuide; if the chosen one is null, nothing is recorded.
			ProgramGuideSchedule programGuideSchedule =
                    item != null
                            && fromProgramGuide
                            ? item
                            : itemFromGuide;
			if (programGuideSchedule
					!= null) {
				SimpleProgram simpleProgram =
                        (SimpleProgram)
                                programGuideSchedule
                                        .program;
                SimpleChannel simpleChannel;
				if (simpleProgram
						!= null) {
					simpleChannel =
                            simpleProgram
                                    .getChannel();
				} else {
					simpleChannel = null;
				}
                int channelId;
                // Channel id order: the entity's id, then the simple channel's local id, then
                // optionsStateForChannel.actualChannelId, so optionsStateForChannel must be
                // non-null when the first two are missing.
                if (channelEntity != null) {
					channelId =
                            channelEntity.id;
				} else {
					Integer localChannelId =
                            simpleChannel != null
                                    ? simpleChannel
                                            .getLocalChannelId()
                                    : null;
					channelId =
                            localChannelId != null
                                    ? localChannelId.intValue()
                                    : optionsStateForChannel
                                            .actualChannelId;
				}
                long lastSeen;
                Long channelLastSeen;
                // Group order: the entity's lastSeen, then actualGroupId when positive, then
                // currentGroupId; with no entity and actualGroupId 0, the fragment's current group
                // is used.
                if (channelEntity != null
						&& (channelLastSeen =
                                channelEntity.lastSeen)
								!= null) {
					lastSeen =
                            channelLastSeen.longValue();
				} else {
					long actualGroupId =
                            optionsStateForChannel
                                    .actualGroupId;
                    Long specificGroup =
                            actualGroupId > 0
                                    ? Long.valueOf(actualGroupId)
                                    : null;
                    if (specificGroup != null) {
						lastSeen =
                                specificGroup.longValue();
					} else {
						lastSeen =
                                epgFragment
                                        .currentGroupId;
					}
				}
                // A canonical recording needs both allowFallback and a positive group id.
                boolean canonicalRecording =
                        epgFragment.allowFallback && lastSeen > 0;
				String resolvedTvgId =
                        channelEntity != null
                                        ? channelEntity.tvgId
                                        : null;
				if (resolvedTvgId
						== null) {
					resolvedTvgId =
                            simpleChannel != null
                                            ? simpleChannel.getTvgId()
                                            : null;
				}
                // Title order: the entity's display name, the entity's name, the program's channel
                // name, then the simple channel's name converted from Spanned to text.
                String rawTitle =
                        channelEntity != null
                                ? channelEntity
                                        .getDisplayName()
                                : null;
				if (rawTitle == null) {
					rawTitle =
                            channelEntity != null
                                    ? channelEntity.name
                                    : null;
				}
				String epgTitle =
                        rawTitle != null
                                ? rawTitle
                                : simpleProgram != null
                                                ? simpleProgram
                                                        .getChannelName()
                                                : null;
				String resolvedTitle;
				if (epgTitle != null) {
					resolvedTitle = epgTitle;
				} else {
					Spanned channelName =
                            simpleChannel != null
                                    ? simpleChannel.getName()
                                    : null;
					resolvedTitle =
                            channelName != null
                                    ? channelName.toString()
                                    : null;
				}
				// The schedule's logo URL wins over the channel's. resolveLogo still gets
				// the entity to pick from.
				String logoUrl =
                        programGuideSchedule
                                                .channelLogoUrl
                                        != null
                                ? programGuideSchedule
                                        .channelLogoUrl
                                : simpleChannel != null
                                                ? simpleChannel.getLogoUrl()
                                                : null;
				String resolvedLogo =
                        epgFragment.resolveLogo(
                                channelEntity,
                                logoUrl);
                // Stream URL precedence: getRecordableUrl(entity), then overrideTitle even if blank,
                // then the schedule's videoUrl if not blank, then the channel's videoUrl.
                String streamUrl =
                        epgFragment.getRecordableUrl(
                                channelEntity);
				if (streamUrl == null) {
					streamUrl =
                            overrideTitle;
                    if (streamUrl == null) {
						streamUrl =
                                programGuideSchedule
                                        .videoUrl;
						String vodUrl =
                                StringsKt
                                                .isBlank(
                                                        streamUrl)
                                        ? null
                                        : streamUrl;
						if (vodUrl == null) {
							vodUrl =
                                    simpleChannel != null
                                            ? simpleChannel.getVideoUrl()
                                            : null;
						}
						streamUrl = vodUrl;
					}
				}
				// Stays -1 unless item is set, fromProgramGuide is true and the program id parses
				// as a long; "12345" gives 12345 and "abc" leaves -1.
				long serverProgramId =
						-1;
				if (item
						!= null) {
					if (!fromProgramGuide) {
						// Outside the program guide the item is dropped, so its program id never
						// reaches the recording.
						item = null;
					}
					long programId = serverProgramId;
					if (item != null) {
						SimpleProgram sceneProgram =
                                (SimpleProgram)
                                        item
                                                .program;
                        Long parsedProgramId =
                                sceneProgram != null
                                        && sceneProgram.getId()
                                                != null
                                                ? StringsKt
                                                        .toLongOrNull(
                                                                sceneProgram
                                                                        .getId())
                                                : null;
						if (parsedProgramId
								!= null) {
							programId =
                                    parsedProgramId.longValue();
						}
					}
					serverProgramId =
                            programId;
				}
				EpgFragment.startRecording(
						epgFragment,
						programGuideSchedule,
						channelId,
						lastSeen,
						canonicalRecording,
						resolvedTvgId,
						resolvedTitle,
						resolvedLogo,
						streamUrl,
						serverProgramId,
						0L,
						0L,
						3584);
			}
		}
		return Unit.INSTANCE;
	}
}
