/*
 * Activity-bound player helper that selects decoders, applies frame rate estimates and forwards
 * subtitle actions. For HEVC it can narrow the default media3 decoder list to software decoders;
 * other mime types get the default list unchanged. Estimated frame rates are normalized and
 * applied only when they differ enough from the current value.
 */
package app.epg3;

import androidx.annotation.NonNull;
import androidx.media3.exoplayer.mediacodec.MediaCodecInfo;
import androidx.media3.exoplayer.mediacodec.MediaCodecSelector;
import androidx.media3.exoplayer.mediacodec.MediaCodecUtil;

import app.framerate.RefreshRateSetter;

import com.albevo.wave_iptv.VideoPlayerActivity;

import java.util.ArrayList;
import java.util.List;

public final class HevcDecoderSelector
implements MediaCodecSelector, RefreshRateSetter {
        @NonNull
        public final VideoPlayerActivity activity;

        public HevcDecoderSelector(@NonNull VideoPlayerActivity activity) {
            this.activity = activity;
        }

        /**
         * True only while the controls flag is set, the window has focus and the activity is
         * neither finishing nor released.
         */
        public boolean isPlaybackActive() {
            return activity.controlsVisibleFlag
                    && activity.hasWindowFocus()
                    && !activity.isFinishingOrReleased();
        }

        public void attachDrmSession(@NonNull TrackDescriptor sub) {
            activity.handleSubtitleAction(sub);
        }

        @Override
        public void applyRefreshRate(float rate) {
            final float snapped = VideoPlayerActivity.normalizeFrameRate(rate);
            if (!VideoPlayerActivity.isValidFrameRate(snapped)) return;

            // Ignore changes smaller than 0.75 fps against a valid current rate
            if (Float.compare(activity.playbackSpeed, snapped) != 0
                    && (!VideoPlayerActivity.isValidFrameRate(activity.playbackSpeed)
                            || !(Math.abs(activity.playbackSpeed - snapped) < 0.75f))) {
                // With a valid current rate of 25, an estimate snapped to 25.5 differs by 0.5 and
                // is dropped, while 29.97 differs by 4.97 and is applied; if the current rate is
                // invalid, any different valid estimate is applied.
                activity.playbackSpeed = snapped;
                activity.updateInfoBar();
                activity.applyFrameRate("estimator", snapped);
            }
        }

        @Override
        public List getDecoderInfos(final String mimeType, final boolean secureDecodersRequired, final boolean tunnelingRequired) throws MediaCodecUtil.DecoderQueryException {
            List<MediaCodecInfo> list = MediaCodecSelector.DEFAULT.getDecoderInfos(mimeType, secureDecodersRequired, tunnelingRequired);
                
                // A null list or mime type is passed through unchanged.
                if (list != null && mimeType != null && mimeType.startsWith("video/hevc")) {
                    // With the fallback flag set, only software decoders are returned even if none
                    // exist; on an emulator without the flag they are returned only when at least
                    // one exists, otherwise the full list is kept.
                    if (activity.allowFallbackCodec || VideoPlayerActivity.isEmulator()) {
                        final ArrayList<MediaCodecInfo> softwareOnly = new ArrayList<>();
                        for (final Object next : list) {
                            if (((MediaCodecInfo) next).softwareOnly) {
                                softwareOnly.add((MediaCodecInfo) next);
                            }
                        }
                        if (activity.allowFallbackCodec || !softwareOnly.isEmpty()) {
                            return softwareOnly;
                        }
                    }
                    return list;
                }

            return list;
        }
    }
