/*
 * Reorders or filters the decoder list that the default Media3 selector returns for a MIME type,
 * using five flags fixed at construction. The checks run in a fixed order: audio, generic video,
 * HEVC, then AVC. The first branch that produces a result returns it, so a video type with any
 * software decoder and preferSoftwareVideo set never reaches the HEVC or AVC rules. When no rule
 * applies, the default list is returned unchanged.
 */
package app.net;

import androidx.media3.common.MimeTypes;
import androidx.media3.exoplayer.mediacodec.MediaCodecInfo;
import androidx.media3.exoplayer.mediacodec.MediaCodecSelector;
import androidx.media3.exoplayer.mediacodec.MediaCodecUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class CodecPreferenceSelector implements MediaCodecSelector {
	
	public final boolean preferSoftwareAudio;
	public final boolean preferSoftwareVideo;
	public final boolean preferSoftwareHevc;
	public final boolean disableHevcWhenNoSoftware;
	public final boolean preferOmxAvc;
	
	public CodecPreferenceSelector(
			boolean preferSoftwareAudio,
			boolean preferSoftwareVideo,
			boolean preferSoftwareHevc,
			boolean disableHevcWhenNoSoftware,
			boolean preferOmxAvc
	) {
		this.preferSoftwareAudio = preferSoftwareAudio;
		this.preferSoftwareVideo = preferSoftwareVideo;
		this.preferSoftwareHevc = preferSoftwareHevc;
		this.disableHevcWhenNoSoftware = disableHevcWhenNoSoftware;
		this.preferOmxAvc = preferOmxAvc;
	}
	
	@Override
	public List<MediaCodecInfo> getDecoderInfos(
			String mimeType,
			boolean secure,
			boolean tunneling
	) throws MediaCodecUtil.DecoderQueryException {
		
		// The default selector supplies the candidates; every branch below only reorders or
		// removes entries from this list and never adds any.
		List<MediaCodecInfo> decoders = MediaCodecSelector.DEFAULT.getDecoderInfos(
				mimeType,
				secure,
				tunneling
		);
		
		if (decoders == null || mimeType == null) {
			return decoders;
		}
		
		// -------------------------------------------------
		// AUDIO
		// -------------------------------------------------
		if (preferSoftwareAudio && mimeType.startsWith(MimeTypes.BASE_TYPE_AUDIO)) {
			
			// Audio keeps every decoder: software-only ones move to the front in their original
			// relative order and hardware ones follow. If none is software-only, the list passes
			// on to the later checks.
			List<MediaCodecInfo> softwareFirst = new ArrayList<>();
			List<MediaCodecInfo> others = new ArrayList<>(decoders.size());
			
			for (MediaCodecInfo decoder : decoders) {
				if (decoder.softwareOnly) {
					softwareFirst.add(decoder);
				} else {
					others.add(decoder);
				}
			}
			
			if (!softwareFirst.isEmpty()) {
				softwareFirst.addAll(others);
				return softwareFirst;
			}
		}
		
		// -------------------------------------------------
		// VIDEO (software decoders only)
		// -------------------------------------------------
		if (preferSoftwareVideo && mimeType.startsWith(MimeTypes.BASE_TYPE_VIDEO)) {
			
			// Unlike the audio branch, this drops hardware decoders, so [hwA, swB] becomes just
			// [swB] and this type has no hardware fallback.
			List<MediaCodecInfo> softwarePriority = new ArrayList<>();
			
			for (MediaCodecInfo decoder : decoders) {
				if (decoder.softwareOnly) {
					softwarePriority.add(decoder);
				}
			}
			
			if (!softwarePriority.isEmpty()) {
				return softwarePriority;
			}
		}
		
		// -------------------------------------------------
		// HEVC
		// -------------------------------------------------
		if (preferSoftwareHevc && mimeType.equalsIgnoreCase(MimeTypes.VIDEO_H265)) {
			
			List<MediaCodecInfo> softwareHevc = new ArrayList<>();
			
			for (MediaCodecInfo decoder : decoders) {
				if (decoder.softwareOnly) {
					softwareHevc.add(decoder);
				}
			}
			
			if (!softwareHevc.isEmpty()) {
				return softwareHevc;
			}
			
			// With no software HEVC decoder, this flag makes the format unsupported by returning
			// an empty list instead of the hardware ones.
			if (disableHevcWhenNoSoftware) {
				return Collections.emptyList();
			}
		}
		
		// -------------------------------------------------
		// AVC: hardware OMX decoders first
		// -------------------------------------------------
		if (preferOmxAvc && MimeTypes.VIDEO_H264.equalsIgnoreCase(mimeType)) {
			
			if (!decoders.isEmpty()) {
				
				// A decoder goes first only if its name starts with "OMX." and it is not
				// software-only; [c2.x, OMX.hw, OMX.sw (software)] becomes [OMX.hw, c2.x, OMX.sw].
				List<MediaCodecInfo> omxFirst = new ArrayList<>();
				List<MediaCodecInfo> others = new ArrayList<>(decoders.size());
				
				for (MediaCodecInfo decoder : decoders) {
					if (decoder.name != null &&
					    decoder.name.startsWith("OMX.") &&
					    !decoder.softwareOnly) {
						omxFirst.add(decoder);
					} else {
						others.add(decoder);
					}
				}
				
				if (!omxFirst.isEmpty()) {
					List<MediaCodecInfo> reordered =
							new ArrayList<>(decoders.size());
					
					reordered.addAll(omxFirst);
					reordered.addAll(others);
					return reordered;
				}
			}
		}
		
		return decoders;
	}
}
