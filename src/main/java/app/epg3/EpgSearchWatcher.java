/*
 * Text watcher for the EPG channel assignment editor whose behaviour is fixed by mode. Mode 0
 * normalizes the edited text and passes it to setTvgIdText together with the fragment's current
 * tvgIdText. Every other mode schedules a search with both flags false.
 */
package app.epg3;

import android.text.Editable;
import android.text.TextWatcher;

import app.core.StringUtils;
import com.albevo.wave_iptv.EpgChannelAssignmentEditorFragment;

public final class EpgSearchWatcher implements TextWatcher {

public final int mode;
public final EpgChannelAssignmentEditorFragment fragment;

public EpgSearchWatcher(EpgChannelAssignmentEditorFragment fragment, int mode) {
this.mode = mode;
this.fragment = fragment;
}

@Override
public void afterTextChanged(Editable s) {
switch (mode) {
case 0:
// A null Editable is passed on as null rather than as an empty string.
String normalized = StringUtils.normalizeText(s != null ? s.toString() : null);
fragment.setTvgIdText(fragment.tvgIdText, normalized);
break;
default:
fragment.scheduleSearch(false, false);
break;
}
}

@Override
public void beforeTextChanged(CharSequence s, int start, int count, int after) {
switch (mode) {
case 1:
break;
default:
break;
}
}

@Override
public void onTextChanged(CharSequence s, int start, int before, int count) {
switch (mode) {
case 1:
break;
default:
break;
}
}
}
