/*
 * Wraps the default MediaCodecSelector to bias decoder choice toward software-only codecs. For
 * video it keeps only software decoders when software video is preferred, or for HEVC when the
 * activity allows a fallback codec or runs on an emulator. For audio with the software preference
 * it moves software decoders ahead of hardware ones. Every other case returns the default list
 * unchanged.
 */
package app.epg3;

import androidx.media3.exoplayer.mediacodec.MediaCodecInfo;
import androidx.media3.exoplayer.mediacodec.MediaCodecSelector;
import androidx.media3.exoplayer.mediacodec.MediaCodecUtil;

import com.albevo.wave_iptv.VideoPlayerActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

public final class SoftwareFirstDecoderSelector implements MediaCodecSelector {
    public final VideoPlayerActivity activity;
    public final boolean preferSoftwareVideo;
    public final boolean preferSoftwareAudio;

    public SoftwareFirstDecoderSelector(VideoPlayerActivity videoPlayerActivity, boolean preferSoftwareVideo, boolean preferSoftwareAudio) {
        this.activity = videoPlayerActivity;
        this.preferSoftwareVideo = preferSoftwareVideo;
        this.preferSoftwareAudio = preferSoftwareAudio;
    }

    @Override // androidx.media3.exoplayer.mediacodec.MediaCodecSelector
    public final List getDecoderInfos(String mimeType, boolean requiresSecureDecoder, boolean requiresTunnelingDecoder) throws MediaCodecUtil.DecoderQueryException {
        ExecutorService executorService = VideoPlayerActivity.backgroundExecutor;
        List<MediaCodecInfo> decoderInfos2 = MediaCodecSelector.DEFAULT.getDecoderInfos(mimeType, requiresSecureDecoder, requiresTunnelingDecoder);
        // A null list or MIME type passes through untouched.
        if (decoderInfos2 != null && mimeType != null) {
            if (mimeType.startsWith("video")) {
                // The HEVC test ignores case, so "VIDEO/HEVC" also matches.
                if (this.preferSoftwareVideo || ((this.activity.allowFallbackCodec || VideoPlayerActivity.isEmulator()) && "video/hevc".equalsIgnoreCase(mimeType))) {
                    ArrayList arrayList = new ArrayList();
                    for (MediaCodecInfo mediaCodecInfo : decoderInfos2) {
                        if (mediaCodecInfo.softwareOnly) {
                            arrayList.add(mediaCodecInfo);
                        }
                    }
                    // If no software decoder exists, the full default list is returned so the
                    // video can still be decoded.
                    return !arrayList.isEmpty() ? arrayList : decoderInfos2;
                }
            } else {
                if (!mimeType.startsWith("audio") || !this.preferSoftwareAudio) {
                    return decoderInfos2;
                }
                // Software decoders first, hardware decoders after them
                ArrayList arrayList2 = new ArrayList();
                // The hardware list is pre-sized to the full decoder count, the most it can hold.
                ArrayList arrayList3 = new ArrayList(decoderInfos2.size());
                for (MediaCodecInfo mediaCodecInfo2 : decoderInfos2) {
                    if (mediaCodecInfo2.softwareOnly) {
                        arrayList2.add(mediaCodecInfo2);
                    } else {
                        arrayList3.add(mediaCodecInfo2);
                    }
                }
                // With no software audio decoder, the default order is kept, returned below.
                if (!arrayList2.isEmpty()) {
                    arrayList2.addAll(arrayList3);
                    return arrayList2;
                }
            }
        }
        return decoderInfos2;
    }
}
