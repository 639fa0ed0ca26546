// Kind 10 of FilmsObserver (the backdrop image of the selected item, from a CredentialPair), which nothing in this tree builds: FilmsObserver is built only as kinds 0, 1, 4, 11 and 12 (com/albevo/wave_iptv/FilmsActivity.java:545-550), and the kind uses backdrop.ItemLoadCallback, which exists nowhere; set apart as it is, out of the build.
package app.epg3;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.albevo.wave_iptv.FilmsActivity;

import app.playlist.CredentialPair;
import app.ratings.FeatureFlags;
import backdrop.ItemLoadCallback;
import backdrop.ItemViewHolder;

/**
 * Reacts to a CredentialPair for the backdrop of the selected item. Event type 10 binds the pair's
 * image into the activity's backdrop layer. The pair must match the selected entity's key;
 * otherwise the backdrop load is cancelled. Other event types do nothing.
 */
public final class FilmsObserverUnbuiltKinds {
    public final int eventType;
    public final FilmsActivity activity;

    public FilmsObserverUnbuiltKinds(FilmsActivity activity, int eventType) {
        this.eventType = eventType;
        this.activity = activity;
    }

    public final void onChanged(Object newValue) {
        switch(this.eventType) {
            case 10: {
                FilmsActivity activity = this.activity;
                CredentialPair pair = (CredentialPair)newValue;
                // With no backdrop layer, nothing happens, not even a cancel.
                if (activity.backdropLayer != null) {
                    if (pair != null) {
                        String firstValue = pair.firstValue;
                        // A null pair, a selection that is not ready, or a key for another entity
                        // falls through to the cancel below.
                        if (activity.isSelectionReady() && firstValue.equals(activity.buildEntityKey(activity.selectedEntity))) {
                            ItemViewHolder holder = activity.backdropLayer;
                            boolean isLowEndDevice = holder.lowEndDevice;
                            View container = holder.container;
                            String key = holder.boundKey;
                            String secondValue = pair.secondValue;
                            // If the key and the image value are already bound, the current load
                            // stands and nothing is restarted.
                            if (TextUtils.equals(key, firstValue) && TextUtils.equals(holder.boundSecondValue, secondValue)) {
                                return;
                            }

                            // Each new binding raises loadToken by one (for example, 4 becomes 5).
                            // The new value goes to the placeholder call and to the load callback.
                            long boundCount = holder.loadToken + 1L;
                            holder.loadToken = boundCount;
                            holder.boundKey = firstValue;
                            holder.boundSecondValue = secondValue;
                            ImageView imageView = holder.pendingView;
                            if (imageView != null) {
                                holder.clearImage(imageView);
                            }

                            holder.pendingView = null;
                            // 0 is View.VISIBLE.
                            container.setVisibility(0);
                            ImageView shownImage = holder.shownImage;
                            // With no second value there is no image to fetch, so the shown image
                            // gets the placeholder and no request is made.
                            if (secondValue == null) {
                                if (shownImage != null) {
                                    holder.showPlaceholder(shownImage, boundCount);
                                }
                                return;
                            }

                            // The two image views alternate. The one not currently shown is
                            // cleared and becomes the pending view, which leaves the shown image
                            // in place.
                            ImageView newPendingView = shownImage == holder.imageA ? holder.imageB : holder.imageA;
                            holder.clearImage(newPendingView);
                            holder.pendingView = newPendingView;
                            // A container that has not been laid out reports 0, so the display
                            // size is used instead.
                            int containerWidth = container.getWidth() > 0 ? container.getWidth() : container.getResources().getDisplayMetrics().widthPixels;
                            int containerHeight = container.getHeight() > 0 ? container.getHeight() : container.getResources().getDisplayMetrics().heightPixels;
                            // Width is capped at 1280 on low-end devices and 1920 otherwise, and
                            // never drops below 1. Height keeps the container's aspect ratio: for
                            // example, a 2560x1440 container on a normal device gives 1920 wide
                            // and round(1920/2560*1440) = 1080 high.
                            int targetWidth = Math.max(1, Math.min(containerWidth, isLowEndDevice ? 1280 : 1920));
                            int targetHeight = Math.max(1, Math.round((float)targetWidth / (float)Math.max(1, containerWidth) * (float)containerHeight));
                            String posterUrl = FeatureFlags.buildImageUrl(1, targetWidth, secondValue);
                            // Low-end devices decode as RGB_565, half the bytes per pixel of
                            // ARGB_8888. centerCrop fills the override box, and dontAnimate skips
                            // the transition.
                            com.bumptech.glide.RequestBuilder requestBuilder = holder.requestManager.load(posterUrl).override(targetWidth, targetHeight).centerCrop().format(
                                    isLowEndDevice ? com.bumptech.glide.load.DecodeFormat.PREFER_RGB_565 : com.bumptech.glide.load.DecodeFormat.PREFER_ARGB_8888).dontAnimate();
                            // The callback receives the holder, the pending view and this
                            // binding's token.
                            requestBuilder.into(new ItemLoadCallback(holder, newPendingView, boundCount, newPendingView));
                            return;
                        }
                    }
                    // Reached for a null pair or a stale or unready selection.
                    activity.backdropLayer.cancel();
                }
                return;
            }
        }
    }
}
