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

/**
 * Merges the saved layout JSON with the user's custom lists into an ordered section list, then
 * opens the order dialog on the main thread.
 */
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
		JSONObject jSONObject = (JSONObject) object;
		List<JSONObject> list = (List<JSONObject>) object2;
        // Maps section key to title; insertion order is the default section order.
        LinkedHashMap<String, String> linkedHashMap = new LinkedHashMap<>();
        LinkedHashMap<String, Integer> linkedHashMap2 = new LinkedHashMap<>();
        linkedHashMap2.put("continue", R.string.privavia_section_continue);
        ContentType albumMode = ContentType.TV;
        // The up-next and start sections exist only for TV.
        if (this.mode == albumMode) {
                linkedHashMap2.put("upnext", R.string.privavia_section_up_next);
                linkedHashMap2.put("start", R.string.privavia_section_start);
            }
         linkedHashMap2.put("watchlist", R.string.privavia_section_watchlist);
         linkedHashMap2.put("week", R.string.simkl_trending_week);
         linkedHashMap2.put("month", R.string.simkl_trending_month);
         linkedHashMap2.put("history", R.string.privavia_section_history);
           for (Map.Entry entry : linkedHashMap2.entrySet()) {
                linkedHashMap.put((String) entry.getKey(), this.fragment.getString(((Integer) entry.getValue()).intValue()));
            }
            for (JSONObject jSONObject2 : list) {
                // Custom lists are keyed "list:" plus id, and a missing name gives an empty title.
                // A repeated id overwrites the title but keeps its first position.
                linkedHashMap.put("list:" + jSONObject2.optString("id"), jSONObject2.optString("name", ""));
            }
             ArrayList<String> arrayList = new ArrayList<String>();
            // Hidden keys are passed on as read; unlike the order, they are not checked against
            // the known sections.
            ArrayList optStringList2 = com.bumptech.glide.d_2.optStringList(jSONObject, "hidden");
            ArrayList<String> optStringList = com.bumptech.glide.d_2.optStringList(jSONObject, "order");
            // saved order first, then any sections missing from it
            for (String str : optStringList) {
                // Saved keys that no longer name a section are dropped.
                if (linkedHashMap.containsKey(str)) {
                    arrayList.add(str);
                }
            }
            // Sections missing from the saved order go to the end. For a movie with saved order
            // [week, continue], the result is [week, continue, watchlist, month, history].
            for (String a3 : linkedHashMap.keySet()) {
                if (!arrayList.contains(a3)) {
                    arrayList.add(a3);
                }
            }
            new Handler(Looper.getMainLooper()).post((Runnable)new OrderDialogTask(this.fragment, this.repository, this.session, arrayList, linkedHashMap, (ArrayList<String>)optStringList2, this.mode, this.selectedKey));
        
		// This always returns true; the real outcome is the posted dialog.
		return true;
	}

}
