// The listener field of ChannelNavigatorAdapter and its constructor as recovered, the only one that sets it. Nothing in
// this tree constructs ChannelNavigatorAdapter (EpgFragment's channelAdapter, channelNavigatorAdapter and
// activeChannelAdapter are fields nothing sets; the field's type EpgFragmentCallbacks is built now, by EpgFragmentAction kind 4, but passed to no adapter). Its one reader, SwitchingFocusListener
// kind 10 (the channel row's focus listener, built only by ChannelNavigatorAdapter.bindChannelView), is set apart in
// SwitchingFocusListenerUnbuiltKinds. The constructor that stays is this one less the callbacks parameter and its
// assignment. They stand here as they are, out of the build.
package app.epg3;

import android.content.Context;

import app.sports.ItemDiffCallback;

import com.albevo.wave_iptv.ChaineTVEntity;

final class ChannelNavigatorAdapterUnbuiltKinds {
    // ChannelNavigatorAdapter's field and constructor, as recovered (its other fields are ChannelNavigatorAdapter's).
    public final EpgFragmentCallbacks listener;

    public ChannelNavigatorAdapter(Context context, ItemDiffCallback<ChaineTVEntity> diffCallback, EpgFragmentCallbacks listener) {
        super(diffCallback);
        this.context = context;
        this.listener = listener;

        this.logoLoader = new ChannelProgramBinder(context, this);

        focusController.keyMapper = new androidx.leanback.app.h_2(this);
    }
}
