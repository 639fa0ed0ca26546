package keys;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.albevo.wave_iptv.GlobalSearchActivity;

/**
 * Key listeners of the search screen, chosen by kind. Kind 18 is the SearchView's listener (with
 * its inner EditText); what it does is not known here.
 */
public final class SearchKeyListener implements View.OnKeyListener {
    public final int kind;
    public final GlobalSearchActivity activity;
    public final EditText editText;

    public SearchKeyListener(GlobalSearchActivity activity, EditText editText, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.editText = editText;
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {
        throw new UnsupportedOperationException("SearchKeyListener kind " + kind);
    }
}
