/*
 * Consumer for a channel chosen from search results: it takes a ChannelHolder and, when that
 * holder carries a channel, opens the programme dialog for it together with the EPG entry captured
 * at construction. With no channel, the branch depends on the size of a local match list: a toast
 * for none, the dialog for exactly one, and a chooser dialog for several. Rows in that chooser get
 * a new consumer bound to the same host and EPG entry, so a tap runs accept again with that row's
 * holder.
 */
package app.epg3;

import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.core.PlaylistUtils;
import io.reactivex.functions.Consumer;
import app.ui.adapter.PreviewAdapter;
import ui.DialogUtils;
import app.util.AppUtils;
import com.albevo.wave_iptv.BaseActivity;
import com.albevo.wave_iptv.ChaineTVEntity;
import com.albevo.wave_iptv.EPGEntity;
import com.albevo.wavetvplayer.R;

import java.util.ArrayList;
import java.util.List;

public final class ChannelPickConsumer implements Consumer {

    public final EPGEntity epg;
    public final SearchResultAdapter host;

    public ChannelPickConsumer(SearchResultAdapter host, EPGEntity epg) {
        this.host = host;
        this.epg = epg;
    }

    @Override
    public void accept(Object obj) {
        // The incoming object must be a ChannelHolder; anything else throws ClassCastException.
        ChannelHolder holder = (ChannelHolder) obj;
        BaseActivity baseActivity = host.activity;
        ChaineTVEntity selectedChannel = holder.channel;
        EPGEntity epg = this.epg;
        if (selectedChannel != null) {
            host.showProgrammeDialog(selectedChannel, epg);
            return;
        }
        // The list is created empty here, and its size alone picks the branch below.
        ArrayList<ChaineTVEntity> matches = new ArrayList<>();
        if (matches.isEmpty()) {
            PlaylistUtils.makeWaveToast(baseActivity, baseActivity.getString(R.string.toast_aucune_chaine_trouvee_pour_ce_programme), 0).show();
        } else if (matches.size() == 1) {
            host.showProgrammeDialog(matches.get(0), epg);
        } else {
            androidx.appcompat.app.AlertDialog.Builder dialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(DialogUtils.createThemedDialog(0, baseActivity));
            dialogBuilder.setTitle(baseActivity.getString(R.string.dialog_choisir_une_chaine));
            View channel_selection = LayoutInflater.from(baseActivity).inflate(R.layout.dialog_channels_selection, null);
            RecyclerView recyclerView = (RecyclerView) channel_selection.findViewById(R.id.channelsRecyclerView);
            // Each chooser row reports back through its own ChannelPickConsumer, re-entering
            // accept with the tapped holder.
            PreviewAdapter previewAdapter = new PreviewAdapter(host, baseActivity, matches, new ChannelPickConsumer(host, epg));
            recyclerView.setLayoutManager(AppUtils.newFocusLayoutManager());
            recyclerView.setAdapter(previewAdapter);
            dialogBuilder.setView(channel_selection);
            // Cancel has no listener, so it only closes the dialog.
            dialogBuilder.setNegativeButton(baseActivity.getString(R.string.text_annuler), null);
            androidx.appcompat.app.AlertDialog dialog = dialogBuilder.create();
            DialogUtils.setupDialog(dialog, null);
            dialog.show();
        }
    }
}
