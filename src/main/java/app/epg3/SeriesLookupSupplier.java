package app.epg3;

import android.text.TextUtils;

import com.albevo.wave_iptv.MyApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.function.Supplier;

import app.content.PlaylistData;
import app.content.PlaylistServerUrls;
import app.core.PlaylistUtils;
import app.ratings.FeatureFlags;

/**
 * Background lookups run through CompletableFuture.supplyAsync. Kind 0 loads a series' TMDB
 * metadata (first: TMDB id, second: language, third: language tag) for SerieDetailsActivity; any
 * other kind gives the stored host list of the playlist with this server and credentials (first:
 * server url, second: username, third: password) for XtreamApiClient, empty when none is stored.
 */
public final class SeriesLookupSupplier implements Supplier {
    public final int kind;
    public final String first;
    public final String second;
    public final String third;

    public SeriesLookupSupplier(int kind, String first, String second, String third) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public Object get() {
        switch (kind) {
            case 0: {
                String language = second;
                // Images in the language, then English, then without language (as MetadataResolver asks).
                String imageLanguages = !TextUtils.isEmpty(language) && !"en".equals(language) ? language + ",en,null" : "en,null";
                return FeatureFlags.loadSerie(first, language, imageLanguages, third);
            }
            default: {
                String base = PlaylistUtils.normalizeServerUrl(first);
                if (base == null) {
                    return Collections.emptyList();
                }
                PlaylistData data = new PlaylistServerUrls(MyApplication.appContext()).resolveByCredentials(base, second, third);
                return data != null ? new ArrayList<>(data.items) : Collections.emptyList();
            }
        }
    }
}
