package app.filter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.core.MenuCallback;

import com.albevo.wave_iptv.EpgFragment;
import com.albevo.wave_iptv.ui.activities.CustomGroupManagementActivity;
import com.albevo.wavetvplayer.R;

import io.reactivex.internal.util.AppendOnlyLinkedArrayList;

import java.util.HashMap;
import java.util.Map;

import kotlin.jvm.functions.Function0;

/**
 * Several small holders share this class; the constructor used and kind tell which one an
 * instance is:
 * - kind 6: premium-gate callback for a player top-bar button (fragment, action, button id);
 * - kind 7: premium-gate callback for the custom-groups entry (fragment, anchor view, anchor id);
 * - kind 11: one parsed #EXTINF line (title, duration, attributes);
 * - kind 13: a parsed Stalker response object (json, items, count);
 * - kind 14: an HTTP status line (protocol, code, reason phrase);
 * - the portal session (host, port, headers) remembered by the Stalker data source;
 * - the options and sections panes of the settings panel with the state last applied;
 * - the queue of values waiting for the emitting thread of a subject;
 * - one polynomial of 256 coefficients.
 */
public final class ConfirmDialogListener implements MenuCallback {
    public int kind;

    // kinds 6, 7 and 14
    public Object first;
    public Object second;
    public int number;

    // kind 11
    public Object title;
    public int duration;
    public Object attributes;

    // kind 13
    public Object json;
    public Object items;
    public int count;

    // portal session
    public String host;
    public int port;
    public Object headers;

    // settings panel
    public Object optionsPane;
    public Object sectionsPane;
    public int state;

    // subject queue
    public AppendOnlyLinkedArrayList<Object> queue;

    // polynomial
    public Object params;
    public Object coeffs;

    public ConfirmDialogListener() {
        this.queue = new AppendOnlyLinkedArrayList<>(4);
    }

    public ConfirmDialogListener(int kind) {
        this.kind = kind;
    }

    public ConfirmDialogListener(Object first, Object second, int number, int kind) {
        this.kind = kind;
        if (kind == 13) {
            this.json = first;
            this.items = second;
            this.count = number;
        } else {
            this.first = first;
            this.second = second;
            this.number = number;
        }
    }

    public ConfirmDialogListener(Object first, int number, Object second, int kind) {
        this.kind = kind;
        this.first = first;
        this.number = number;
        this.second = second;
    }

    public ConfirmDialogListener(String host, int port, Map headers) {
        this.host = host;
        this.port = port;
        this.headers = headers;
    }

    public ConfirmDialogListener(ConstraintLayout container) {
        this.optionsPane = container.findViewById(R.id.settingsOptionsPanel);
        this.sectionsPane = container.findViewById(R.id.settingsSectionsPanel);
    }

    public ConfirmDialogListener(Object params) {
        this.params = params;
        this.coeffs = new short[256];
    }

    /**
     * The URI's port, or the scheme's default port (443 for https, 80 otherwise) when the URI
     * names none.
     */
    public static int portOf(Uri uri) {
        int port = uri.getPort();
        if (port != -1) {
            return port;
        }
        return "https".equalsIgnoreCase(uri.getScheme()) ? 443 : 80;
    }

    /**
     * The value of an #EXTINF attribute; keys are stored lowercased. Null when absent.
     */
    public String attribute(String name) {
        Object map = this.attributes;
        if (map == null || name == null) {
            return null;
        }
        return (String) ((HashMap) map).get(name.toLowerCase());
    }

    public void add(Object value) {
        this.queue.add(value);
    }

    /**
     * Hands the queued values to filter in order, stopping at the first one it accepts.
     */
    public void drain(ItemFilter filter) {
        this.queue.forEachWhile(filter::test);
    }

    @Override
    public void onActionComplete() {
        switch (this.kind) {
            case 6: {
                EpgFragment fragment = (EpgFragment) this.first;
                Object shown = ((Function0) this.second).invoke();
                // Nothing was shown, so no top-bar button waits for focus to come back.
                if (Boolean.FALSE.equals(shown) && fragment.focusedTopButtonId == this.number) {
                    fragment.focusedTopButtonId = -1;
                }
                return;
            }
            case 7: {
                EpgFragment fragment = (EpgFragment) this.first;
                Activity activity = fragment.getActivity();
                if (activity != null) {
                    Intent intent = new Intent(activity, CustomGroupManagementActivity.class);
                    intent.putExtra("extra_entrypoint", "entry_epg");
                    activity.startActivity(intent);
                }
                return;
            }
            default:
                return;
        }
    }

    @Override
    public void onCancel2() {
        switch (this.kind) {
            case 6:
            case 7: {
                EpgFragment fragment = (EpgFragment) this.first;
                if (this.kind == 6 && fragment.focusedTopButtonId == this.number) {
                    fragment.focusedTopButtonId = -1;
                }
                // Focus goes back to the view that opened the gate.
                View root = fragment.getView();
                View target = root != null ? root.findViewById(this.number) : null;
                if (target == null && this.second instanceof View) {
                    target = (View) this.second;
                }
                if (target != null) {
                    target.requestFocus();
                }
                return;
            }
            default:
                return;
        }
    }

    @Override
    public String toString() {
        if (this.coeffs instanceof short[]) {
            short[] values = (short[]) this.coeffs;
            StringBuilder out = new StringBuilder("[");
            for (int i = 0; i < values.length; i++) {
                out.append(values[i]);
                if (i != values.length - 1) {
                    out.append(", ");
                }
            }
            return out.append("]").toString();
        }
        return super.toString();
    }
}
