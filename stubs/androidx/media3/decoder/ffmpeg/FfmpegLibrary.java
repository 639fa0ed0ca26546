// Stand-in for androidx.media3.decoder.ffmpeg.FfmpegLibrary (media3-decoder-ffmpeg), which Maven
// Central does not serve. That module's native decoder library and its renderer classes are not
// part of this build, so the FFmpeg decoders are never available.
package androidx.media3.decoder.ffmpeg;

public final class FfmpegLibrary {
    private FfmpegLibrary() {
    }

    public static boolean isAvailable() {
        return false;
    }
}
