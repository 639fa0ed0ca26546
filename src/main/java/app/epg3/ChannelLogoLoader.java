/*
 * Handles the outcome of asynchronous channel and logo lookups for one search-result row, with
 * mode choosing the branch: a loaded channel, a failed channel load, a loaded logo or a failed
 * logo load. Each branch first checks that the holder still matches the captured channelId and
 * channelKey, so a late result cannot overwrite a row that now shows another item. For a loaded
 * channel, the logo goes through Glide and the name is filled in. For a positive group id, a
 * ChannelLoadCallable then runs on the io scheduler and its result goes to two GroupLabelConsumer
 * instances on the main thread. That subscription is added to the adapter's CompositeDisposable.
 */
package app.epg3;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import io.reactivex.functions.Consumer;
import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import com.albevo.wave_iptv.ChaineTVEntity;
import com.albevo.wavetvplayer.R;

import app.core.StringUtils;

/** Callbacks for channel lookups in search results — fill name, logo and group label, or fall back to placeholders. */
public final class ChannelLogoLoader implements Consumer {

    /**
     * 0 is a loaded channel, 1 a channel failure, 2 a loaded logo and any other value a logo
     * failure; it also fixes whether value is cast to ChannelHolder or Throwable.
     */
    public final int mode;
    public final SearchResultAdapter adapter;
    public final SearchResultViewHolder holder;
    /**
     * channelKey and channelId are the identity captured when the lookup started; matchesKey
     * compares them with the holder's current binding.
     */
    public final String channelKey;
    public final long channelId;

    public ChannelLogoLoader(SearchResultAdapter adapter,
                   SearchResultViewHolder holder,
                   String channelKey, long channelId,
                   int mode) {
        this.mode = mode;
        this.adapter = adapter;
        this.holder = holder;
        this.channelKey = channelKey;
        this.channelId = channelId;
    }

    @Override
    public void accept(Object value) {
        switch (mode) {

            // channel loaded — fill name and logo, then load group label
            case 0 -> {
                ChannelHolder result = (ChannelHolder) value;
                Context context = adapter.appContext;
                // Computed once up front; when it is false the whole branch does nothing.
                boolean isBoundToThisKey = holder.matchesKey(channelId, channelKey);
                TextView channelNameText = holder.channelNameText;
                View groupName = holder.groupName;
                ImageView thumbnail = holder.thumbnail;

                if (isBoundToThisKey) {
                    ChaineTVEntity channel = result.channel;

                    // A successful lookup can still carry no channel; the row then gets the
                    // text_chaine_inconnue text, the placeholder image and a hidden group label,
                    // and returns before any group load starts.
                    if (channel == null) {
                        if (channelNameText != null) {
                            channelNameText.setText(context.getString(R.string.text_chaine_inconnue));
                        }
                        thumbnail.setImageResource(R.drawable.placeholder);
                        if (groupName != null) groupName.setVisibility(View.GONE);
                        return;
                    }

                    String logoUrl = StringUtils.resolveLogoUrl(adapter.appContext, channel);
                    // An empty URL, or a thumbnail that isViewAlive rejects, skips Glide and sets
                    // the placeholder directly; with Glide, DiskCacheStrategy.ALL caches both the
                    // source and the transformed image, and a failed load shows the same
                    // placeholder.
                    if (!logoUrl.isEmpty() && SearchResultAdapter.isViewAlive(thumbnail)) {
                        ((com.bumptech.glide.RequestBuilder) ((com.bumptech.glide.RequestBuilder) ((com.bumptech.glide.RequestBuilder) com.bumptech.glide.Glide.with(thumbnail)
                                .load(logoUrl).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)).centerCrop()).error(R.drawable.placeholder)).into(thumbnail);
                    } else {
                        thumbnail.setImageResource(R.drawable.placeholder);
                    }
                    if (channelNameText != null) {
                        String channelName = channel.getDisplayName();
                        // A null or empty display name shows the text_chaine_inconnue string
                        // instead.
                        channelNameText.setText(channelName == null || channelName.isEmpty() ? context.getString(R.string.text_chaine_inconnue) : channelName);
                    }
                    Long groupId = channel.lastSeen;
                    // lastSeen holds the channel's groupId column. The group label is loaded only
                    // for a positive group id and when the holder has a group view; otherwise the
                    // label is hidden.
                    if (groupId != null && groupId > 0 && groupName != null) {
                        groupName.setVisibility(View.VISIBLE);
                        CompositeDisposable disposables = adapter.disposables;
                        ChannelLoadCallable loader = new ChannelLoadCallable(adapter, channel, 1);
                        // The callable runs on Schedulers.io(), and observeOn(mainThread) delivers
                        // both outcomes on the UI thread.
                        Single source = Single.fromCallable(loader).subscribeOn(Schedulers.io());
                        Scheduler mainScheduler = AndroidSchedulers.mainThread();
                        // Both consumers carry the same identity and channel; mode 0 receives the
                        // success and mode 1 the error.
                        GroupLabelConsumer onSuccess = new GroupLabelConsumer(adapter, holder, channelKey, channelId, channel, 0);
                        GroupLabelConsumer onError = new GroupLabelConsumer(adapter, holder, channelKey, channelId, channel, 1);
                        Disposable observer = source.observeOn(mainScheduler).subscribe(onSuccess, onError);
                        // Registering with the adapter's CompositeDisposable lets this load be
                        // disposed together with the adapter's other subscriptions.
                        disposables.add(observer);
                    } else if (groupName != null) {
                        groupName.setVisibility(View.GONE);
                    }
                }
            }
            // channel loading failed
            case 1 -> {
                Throwable error = (Throwable) value;
                // The Throwable itself is not inspected; any failure only resets the row, and only
                // while it still matches the key.
                if (!holder.matchesKey(channelId, channelKey)) return;
                TextView channelNameText = holder.channelNameText;
                ImageView thumbnail = holder.thumbnail;
                View groupName = holder.groupName;
                if (channelNameText != null) {
                    channelNameText.setText(adapter.appContext.getString(R.string.text_chaine_inconnue));
                }
                // Here the thumbnail is null-checked before the placeholder is set.
                if (thumbnail != null) thumbnail.setImageResource(R.drawable.placeholder);
                if (groupName != null) groupName.setVisibility(View.GONE);
            }
            // logo loaded
            case 2 -> {
                ChannelHolder result = (ChannelHolder) value;
                if (!holder.matchesKey(channelId, channelKey)) return;
                ChaineTVEntity channel = result.channel;
                // A null channel gives a null URL, which is passed with the placeholder drawable
                // to adapter.loadImage.
                String logoUrl = channel != null ? StringUtils.resolveLogoUrl(adapter.appContext, channel) : null;
                adapter.loadImage(holder.thumbnail, logoUrl, R.drawable.placeholder);
            }
            // logo loading failed
            default -> {
                Throwable err = (Throwable) value;
                if (!holder.matchesKey(channelId, channelKey)) return;
                ImageView thumbnail = holder.thumbnail;
                // The error is not used; a null URL and the placeholder go to loadImage, as in the
                // missing-channel case of mode 2.
                adapter.loadImage(thumbnail, null, R.drawable.placeholder);
            }
        }
    }
}
