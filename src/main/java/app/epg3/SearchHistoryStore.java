package app.epg3;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.lifecycle.MutableLiveData;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * The recent search keywords, kept in SharedPreferences as an ordered JSON array beside the
 * keyword set (the two keys the search screen's clear-history action empties). historyData is the list
 * screens observe; callers of saveSearchHistory post the new list to it after they save one
 * (record posts it itself).
 */
public final class SearchHistoryStore {
    private static final String PREFS_NAME = "search_history";
    private static final String KEY_HISTORY = "search_keywords_ordered";
    private static final String KEY_KEYWORDS = "search_keywords";

    private static volatile SearchHistoryStore instance;

    public final SharedPreferences preferences;
    public final MutableLiveData<List<String>> historyData;

    private SearchHistoryStore(Context context) {
        this.preferences = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        this.historyData = new MutableLiveData<>(getSearchHistory());
    }

    public static SearchHistoryStore getInstance(Context context) {
        SearchHistoryStore store = instance;
        if (store == null) {
            synchronized (SearchHistoryStore.class) {
                store = instance;
                if (store == null) {
                    store = new SearchHistoryStore(context);
                    instance = store;
                }
            }
        }
        return store;
    }

    /** A new list on every call, in the saved order; empty when nothing is saved. */
    public synchronized List<String> getSearchHistory() {
        ArrayList<String> history = new ArrayList<>();
        String json = preferences.getString(KEY_HISTORY, null);
        if (json == null) {
            return history;
        }
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                String keyword = array.optString(i, null);
                if (keyword != null) {
                    history.add(keyword);
                }
            }
        } catch (JSONException e) {
            // an unreadable value reads as no history
        }
        return history;
    }

    /**
     * Puts query first in the history (an earlier copy of it is removed), saves the history and
     * posts the new list to historyData. A null or blank query is not recorded.
     */
    public synchronized void record(String query) {
        if (query == null || query.trim().isEmpty()) {
            return;
        }
        List<String> history = getSearchHistory();
        history.remove(query);
        history.add(0, query);
        saveSearchHistory(history);
        historyData.postValue(history);
    }

    public synchronized void saveSearchHistory(List<String> history) {
        JSONArray array = new JSONArray();
        HashSet<String> keywords = new HashSet<>();
        if (history != null) {
            for (String keyword : history) {
                if (keyword != null) {
                    array.put(keyword);
                    keywords.add(keyword);
                }
            }
        }
        preferences.edit().putString(KEY_HISTORY, array.toString()).putStringSet(KEY_KEYWORDS, keywords).apply();
    }
}
