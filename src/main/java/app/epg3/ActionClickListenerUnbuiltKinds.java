// Kinds of ActionClickListener that nothing in this tree builds (13, 10, 8, 9: no ActionClickListener construction passes these kinds; 0: built only by PlaylistNavigatorAdapter, which nothing builds) and that use classes or members existing nowhere (textfield.PasswordToggle/KeywordInput/ReloadAction, StringUtils.trackAction); set apart as they are, out of the build.
package app.epg3;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import com.albevo.wave_iptv.EpgFragment;
import com.albevo.wavetvplayer.R;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import androidx.appcompat.view.ContextThemeWrapper;

/**
 * A click listener whose kind, fixed at construction, chooses both the type that target is cast to
 * and what a click does; kinds without a case do nothing.
 */
public final class ActionClickListenerUnbuiltKinds implements View.OnClickListener {
    public final int kind;
    public final Object target;

    /**
     * The target comes first and the kind second; a target of the wrong type for its kind fails
     * with ClassCastException on the first click, not here.
     */
    public ActionClickListenerUnbuiltKinds(Object obj, int i) {
        this.kind = i;
        this.target = obj;
    }

    @Override
    public final void onClick(View view) {
        int i = this.kind;
        switch (i) {
                    case 13:
                        // When dismissOverlay(null) returns false, action 7 is tracked and the
                        // guide is refreshed. The refreshGuide(true) after the if runs either way,
                        // so that path refreshes twice and the other path once.
                        EpgFragment epgFragment = ((EpgRefresher)this.target).fragment;
                        if (!epgFragment.dismissOverlay(null)) {
                            app.core.StringUtils.trackAction(7);
                            epgFragment.refreshGuide(true);
                        }
                        epgFragment.refreshGuide(true);
                        return;
                            case 10:
                                textfield.PasswordToggle resettableState = (textfield.PasswordToggle)this.target;
                                android.widget.TextView textView = resettableState.passwordView;
                                if (textView != null) {
                                    // The cursor position is read before the masking changes and
                                    // put back afterwards when it is 0 or more; getSelectionEnd
                                    // returns -1 when the text has no selection.
                                    int selectionEnd = textView.getSelectionEnd();
                                    boolean z = false;
                                    android.widget.TextView textView2 = resettableState.passwordView;
                                    // z is true only while the text is masked by a
                                    // PasswordTransformationMethod; in that case the mask is
                                    // removed and the password shown, otherwise the mask is put
                                    // on.
                                    if (textView2 != null && (textView2.getTransformationMethod() instanceof android.text.method.PasswordTransformationMethod)) {
                                        z = true;
                                    }
                                    if (z) {
                                        resettableState.passwordView.setTransformationMethod(null);
                                    } else {
                                        resettableState.passwordView.setTransformationMethod(android.text.method.PasswordTransformationMethod.getInstance());
                                    }
                                    if (selectionEnd >= 0) {
                                        resettableState.passwordView.setSelection(selectionEnd);
                                    }
                                    // refreshState runs after every toggle, and the whole block is
                                    // skipped when there is no password view.
                                    resettableState.refreshState();
                                }
                                return;
                                                                                            case 8:
                                                                                                textfield.KeywordInput playlistSelectHolder = (textfield.KeywordInput)this.target;
                                                                                                android.widget.EditText editText = playlistSelectHolder.input;
                                                                                                // Clearing the Editable empties the field in place;
                                                                                                // refreshState runs whenever the input exists, even
                                                                                                // if its text was null.
                                                                                                if (editText != null) {
                                                                                                    android.text.Editable text = editText.getText();
                                                                                                    if (text != null) {
                                                                                                        text.clear();
                                                                                                    }
                                                                                                    playlistSelectHolder.refreshState();
                                                                                                    return;
                                                                                                }
                                                                                                return;
                                                                                            // Kind 9 calls retry on the target and does nothing
                                                                                            // else.
                                                                                            case 9:
                                                                                                ((textfield.ReloadAction)this.target).retry();
                                                                                                return;
                                            // Built only by PlaylistNavigatorAdapter (:185), and nothing builds that adapter.
                                            case 0:
                                                PlaylistNavigatorAdapter playlistNavigatorAdapter = (PlaylistNavigatorAdapter)this.target;
                                                // A null settings listener makes the click do
                                                // nothing; a non-null one must be an
                                                // EpgFragmentCallback, whose fragment then opens the
                                                // navigator settings.
                                                ListItemMarker listItemMarker = playlistNavigatorAdapter.settingsClickListener;
                                                if (listItemMarker != null) {
                                                    EpgFragment fragment = ((EpgFragmentCallback)listItemMarker).fragment;
                                                    fragment.openNavigatorSettings();
                                                    return;
                                                }
                                                return;
        }
    }
}
