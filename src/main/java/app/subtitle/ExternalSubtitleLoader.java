/*
 * Loads a side-loaded subtitle from the URI in a media item's subtitle configuration and parses it
 * into a Media3 Subtitle. It builds a Format from the configuration's id, MIME type, language,
 * label and flags, and checks that the default parser factory supports that format. It then reads
 * the whole stream into memory under a 16 MiB cap and hands the bytes to the matching parser.
 */
package app.subtitle;

import android.content.Context;

import androidx.media3.common.Format;
import androidx.media3.common.MediaItem;
import androidx.media3.extractor.text.DefaultSubtitleParserFactory;
import androidx.media3.extractor.text.Subtitle;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import app.epg3.ThrowHelper;

import lombok.SneakyThrows;

public abstract class ExternalSubtitleLoader {
    private static final int MAX_EXTERNAL_SUBTITLE_BYTES = 16777216;

    @SneakyThrows
    public static Subtitle loadExternalSubtitle(Context context, MediaItem.SubtitleConfiguration config) throws IOException {
        Format format = new Format.Builder().setId(config.id).setSampleMimeType(config.mimeType).setLanguage(config.language).setLabel(config.label).setSelectionFlags(config.selectionFlags).setRoleFlags(config.roleFlags).build();
        DefaultSubtitleParserFactory parserFactory = new DefaultSubtitleParserFactory();
        if (!parserFactory.supportsFormat(format)) {
            ThrowHelper.throwIO(config.mimeType, "Unsupported external subtitle format: ");
            // If ThrowHelper.throwIO returns normally, the caller gets null instead of a subtitle.
            return null;
        }
        InputStream input = context.getContentResolver().openInputStream(config.uri);
        byte[] data;
        try {
            if (input == null) {
                throw new IOException("Unable to open external subtitle URI");
            }
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int total = 0;
            while (true) {
                int read = input.read(buffer);
                if (read != -1) {
                    total += read;
                    // The check runs before the write, so exactly 16,777,216 bytes pass but one
                    // more byte fails, and the chunk that crosses the cap is never buffered.
                    if (total > MAX_EXTERNAL_SUBTITLE_BYTES) {
                        throw new IOException("External subtitle exceeds the safe size limit");
                    }
                    output.write(buffer, 0, read);
                } else {
                    data = output.toByteArray();
                    break;
                }
            }
        } catch (Throwable th) {
            if (input != null) {
                try {
                    input.close();
                } catch (Throwable th2) {
                    th.addSuppressed(th2);
                }
            }
            throw th;
        }
        input.close();
        // Parses the whole buffer from offset 0 into a legacy Subtitle, whose event times and cues
        // can then be queried by timestamp.
        return parserFactory.create(format).parseToLegacySubtitle(data, 0, data.length);
    }
}
