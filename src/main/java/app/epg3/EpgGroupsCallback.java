/*
 * Callback run with the source group list and the selected group list; it acts only when enabled
 * is set and the fragment is not finishing. An empty selection shows an error state. Otherwise,
 * when the selected group id is null or differs from currentGroupId, it refreshes the groups and
 * reloads according to loadMode.
 */
package app.epg3;

import com.albevo.wave_iptv.EpgFragment;
import com.albevo.wavetvplayer.R;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.text.Regex;

public final class EpgGroupsCallback implements Function2 {

	public final boolean enabled;
	public final EpgFragment fragment;

	public EpgGroupsCallback(EpgFragment epgFragment, boolean z) {
		this.enabled = z;
		this.fragment = epgFragment;
	}

	@Override // kotlin.jvm.functions.Function2
	public final Object invoke(Object obj, Object obj2) {
		boolean z = this.enabled;
		EpgFragment epgFragment = this.fragment;
		List sourceGroups = (List) obj;
		List selectedGroups = (List) obj2;
		Regex regex = EpgFragment.LIST_REGEX;
		// Calling getClass() on each list throws NullPointerException if either argument is null.
		sourceGroups.getClass();
		selectedGroups.getClass();
		if (z && !epgFragment.finishing) {
			if (selectedGroups.isEmpty()) {
				epgFragment.showError(
						new ErrorState(epgFragment.getString(
								R.string
										.error_aucun_groupe_live_visible)));
			} else {
				Long l = epgFragment.getSelectedGroupId();
				long j = epgFragment.currentGroupId;
				if (l == null || l != j) {
					epgFragment.refreshGroups();
					// Ordinal 0 shows the group selection and 1 loads the current group's channels
					// with -1 as the second id; other ordinals only refresh.
					int i = epgFragment.loadMode.ordinal();
					if (i != 0) {
						if (i == 1) {
							epgFragment.loadGroupChannels(
									epgFragment.currentGroupId, -1L, epgFragment.selectedGroup);
						}
					} else {
						epgFragment.showGroupSelection(epgFragment.selectedGroup);
					}
				}
			}
		}
		return Unit.INSTANCE;
	}
}
