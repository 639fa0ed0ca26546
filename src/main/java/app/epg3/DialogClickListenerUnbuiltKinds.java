// Kinds of DialogClickListener that nothing in this tree builds and that cannot compile here (classes that exist nowhere / private library members / another version of the screen); set apart as they are, out of the build.
package app.epg3;

import android.content.DialogInterface;

import androidx.fragment.app.Fragment;

import com.albevo.wave_iptv.ChaineTVEntity;
import com.albevo.wave_iptv.EpgFragment;
import com.albevo.wave_iptv.entity.GroupEntity;

import app.playback.PlaybackParams;
import kotlin.text.Regex;

public final class DialogClickListenerUnbuiltKinds implements DialogInterface.OnClickListener {
    public final int action;
    public final Object extra;
    public final int progress;
    public final Object source;
    public final Object target;
    public final Object view;

    public DialogClickListenerUnbuiltKinds(Fragment fragment, Object obj, Object obj2, Object obj3, int i, int i2) {
        this.action = i2;
        this.target = fragment;
        this.source = obj;
        this.extra = obj2;
        this.view = obj3;
        this.progress = i;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        int i2 = this.action;
        Object obj = this.view;
        Object obj2 = this.extra;
        Object obj3 = this.source;
        Object obj4 = this.target;
        switch (i2) {
            case 0:
                EpgFragment epgFragment = (EpgFragment) obj4;
                ChaineTVEntity chaineTVEntity = (ChaineTVEntity) obj3;
                GroupEntity groupEntity = (GroupEntity) obj2;
                PlaybackParams playbackParams = (PlaybackParams) obj;
                Regex regex = EpgFragment.REGEX;
                epgFragment.playChannel(chaineTVEntity, groupEntity, playbackParams, this.progress, true);
                return;
        }
    }
}
