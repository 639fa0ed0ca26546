package http;

import app.core.PlaylistCloner;
import app.dao.SyncApiException;
import app.dao.MediaImporter;
import app.dao.ThrowingAction;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches a library listing through the sync proxy client and hands every listed item to the
 * importer, section by section: "movies" as movie, "shows" as show, "anime" as anime.
 */
public final class PagedFetcher {
    private static final String[] SECTIONS = {"movies", "shows", "anime"};
    private static final String[] TYPES = {"movie", "show", "anime"};

    public final PlaylistCloner client;

    public PagedFetcher(PlaylistCloner client) {
        this.client = client;
    }

    /**
     * beforeSend runs just before the request and may refuse it. A missing or null section has no
     * items; an entry that is not an object fails the listing as invalid_response.
     */
    public void fetchPages(String path, String token, MediaImporter handler, ThrowingAction beforeSend)
            throws SyncApiException, JSONException {
        JSONObject page = client.requestApi("GET", path, token, null, beforeSend).json();
        for (int s = 0; s < SECTIONS.length; s++) {
            JSONArray items = page.optJSONArray(SECTIONS[s]);
            if (items == null) {
                continue;
            }
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.optJSONObject(i);
                if (item == null) {
                    throw new SyncApiException("invalid_response");
                }
                handler.importItem(item, TYPES[s]);
            }
        }
    }
}
