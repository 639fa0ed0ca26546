package media;

import android.media.MediaExtractor;
import android.media.MediaMetadataRetriever;

import java.io.IOException;

/** Points a media extractor or a metadata retriever at a data source of the implementer's type. */
public interface MediaDataInitializer {
    void setDataSource(MediaExtractor extractor, Object descriptor) throws IOException;

    void setDataSource(MediaMetadataRetriever retriever, Object descriptor);
}
