/*
 * Combining function that turns a saved layout JSON and a list of custom-list JSON objects into
 * the data for the section-order dialog. It builds a key-to-title map, merges the saved order with
 * the sections it lacks and reads the hidden keys. It then posts an OrderDialogTask to the main
 * looper with these, plus the fragment, SyncManager, session, mode and selected key.
 */
package actions;

import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import app.dao.SyncManager;
import app.ui.ContentType;
import app.ui.StreamKey;
import com.albevo.wavetvplayer.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;

import org.json.JSONObject;

public final class SectionBuilder implements BiFunction {
	
	public final ContentType mode;

	public final Fragment fragment;

	public final SyncManager repository;

	public final StreamKey session;

	public final String selectedKey;

	public SectionBuilder(Fragment baseFragment, StreamKey session, ContentType mode, String menuPage, SyncManager repository) {
		this.mode = mode;
      this.fragment = baseFragment;
      this.repository = repository;
      this.session = session;
      this.selectedKey = menuPage;
	}

	@Override
	public final Object apply(Object object, Object object2) {
		JSONObject layout = (JSONObject) object;
		List<JSONObject> customLists = (List<JSONObject>) object2;
        LinkedHashMap<String, String> titles = new LinkedHashMap<>();
        // LinkedHashMap keeps insertion order, which becomes the default position for sections
        // missing from the saved order.
        LinkedHashMap<String, Integer> titleRes = new LinkedHashMap<>();
        titleRes.put("continue", R.string.privavia_section_continue);
        ContentType albumMode = ContentType.TV;
        // Only ContentType.TV adds upnext and start, placed right after continue.
        if (this.mode == albumMode) {
                titleRes.put("upnext", R.string.privavia_section_up_next);
                titleRes.put("start", R.string.privavia_section_start);
            }
         titleRes.put("watchlist", R.string.privavia_section_watchlist);
         titleRes.put("week", R.string.simkl_trending_week);
         titleRes.put("month", R.string.simkl_trending_month);
         titleRes.put("history", R.string.privavia_section_history);
           for (Map.Entry entry : titleRes.entrySet()) {
                titles.put((String) entry.getKey(), this.fragment.getString(((Integer) entry.getValue()).intValue()));
            }
            for (JSONObject customList : customLists) {
                // Custom lists get keys of the form "list:" + id, and a missing name becomes an
                // empty title; two lists with the same id leave one entry holding the later name.
                titles.put("list:" + customList.optString("id"), customList.optString("name", ""));
            }
             ArrayList<String> order = new ArrayList<String>();
            ArrayList hiddenKeys = com.bumptech.glide.d_2.optStringList(layout, "hidden");
            ArrayList<String> savedOrder = com.bumptech.glide.d_2.optStringList(layout, "order");
            // saved order first, then any sections missing from it
            for (String key : savedOrder) {
                // Saved keys that have no title in this build of the map are dropped from the
                // order.
                if (titles.containsKey(key)) {
                    order.add(key);
                }
            }
            for (String key : titles.keySet()) {
                if (!order.contains(key)) {
                    order.add(key);
                }
            }
            new Handler(Looper.getMainLooper()).post((Runnable)new OrderDialogTask(this.fragment, this.repository, this.session, order, titles, (ArrayList<String>)hiddenKeys, this.mode, this.selectedKey));
        
		return true;
	}

}
