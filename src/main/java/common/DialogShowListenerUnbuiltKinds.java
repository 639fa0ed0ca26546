// Kinds of DialogShowListener that nothing in this tree builds and that cannot compile here (classes that exist nowhere / private library members / another version of the screen); set apart as they are, out of the build.
package common;

import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import com.albevo.wave_iptv.EpgFragment;
import epg.EpgViewBinder;

public final class DialogShowListenerUnbuiltKinds implements DialogInterface.OnShowListener {
    public final int kind;
    public final Object first;
    public final Object second;
    public final Object third;

    public DialogShowListenerUnbuiltKinds(Object activity, Object adapterHolder, Object recyclerView, int kind) {
        this.kind = kind;
        this.first = activity;
        this.second = adapterHolder;
        this.third = recyclerView;
    }

    @Override // android.content.DialogInterface.OnShowListener
    public void onShow(DialogInterface dialogInterface) {
        switch (this.kind) {
            case 5:
                EpgFragment epgFragment = (EpgFragment) this.first;
                View anchorView = (View) this.second;
                Button epgButton = (Button) this.third;
                EpgViewBinder.bind(epgFragment.epgState, anchorView);
                epgButton.requestFocus();
                return;
        }
    }
}
