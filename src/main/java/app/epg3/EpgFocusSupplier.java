/*
 * Supplies the view that should take focus in an EPG fragment, returned from invoke as an Object
 * that may be null. Candidates are tried in a fixed order: the view with the given id, then the
 * default focus if preferDefault is set, then the activity's current focus, then the default focus
 * if preferDefault is not set, then the last focused view, then the guide list, and last the
 * default focus or else the root view. Views from findDefaultFocus are returned as they are, while
 * the other candidates pass through focusableOrNull first.
 */
package app.epg3;

import android.app.Activity;
import android.view.View;

import com.albevo.wave_iptv.EpgFragment;

import kotlin.jvm.functions.Function0;
import kotlin.text.Regex;

public final class EpgFocusSupplier
		implements Function0 {
	public final EpgFragment fragment;
	public final int viewId;
	public final boolean preferDefault;

	public EpgFocusSupplier(int viewId, EpgFragment fragment, boolean preferDefault) {
		this.fragment = fragment;
		this.viewId = viewId;
		this.preferDefault = preferDefault;
	}

	// Picks the first usable view to focus, falling back step by step
	@Override
	public final Object invoke() {
		Regex regex = EpgFragment.REGEX;
		EpgFragment fragment = this.fragment;
		View rootView = fragment.getView();
		// With no root view there is no hierarchy to search, so null is returned before any
		// fallback is tried.
		if (rootView == null) {
			return null;
		}
		int viewId = this.viewId;
		View byId;
		// An id of -1 means no particular view was asked for, so the lookup by id is skipped.
		if (viewId == -1) {
			byId = null;
		} else {
			byId = EpgFragment.focusableOrNull(rootView.findViewById(viewId));
		}
		if (byId != null) {
			return byId;
		}
		boolean preferDefault = this.preferDefault;
		if (preferDefault) {
			View defaultView = fragment.findDefaultFocus();
			if (defaultView != null) {
				return defaultView;
			}
		}
		Activity activity = fragment.getActivity();
		View currentView = EpgFragment.focusableOrNull(activity != null ? activity.getCurrentFocus() : null);
		if (currentView != null) {
			return currentView;
		}
		// preferDefault only moves the default-focus check ahead of the current focus. When it is
		// false, the check happens here instead.
		if (!preferDefault) {
			View defaultView = fragment.findDefaultFocus();
			if (defaultView != null) {
				return defaultView;
			}
		}
		View lastView = EpgFragment.focusableOrNull(fragment.lastFocusedView);
		if (lastView != null) {
			return lastView;
		}
		View listView = EpgFragment.focusableOrNull(fragment.guideListView);
		if (listView != null) {
			return listView;
		}
		View fallback = fragment.findDefaultFocus();
		return fallback == null ? EpgFragment.focusableOrNull(rootView) : fallback;
	}
}
