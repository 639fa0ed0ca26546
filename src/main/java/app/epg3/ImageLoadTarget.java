/*
 * Glide target for one of PosterTransition's two image slots, tagged with the item id and version
 * it was created for. Every callback first asks the loader whether that slot still holds this
 * token. If it does not, the callback does nothing, so a late result from a replaced request
 * cannot overwrite a newer poster. Ready and started loads pass to ImageTarget and then call
 * transitionOut. A failed load clears the slot's token, key and pending flag and resets its image
 * and overlay.
 */
package app.epg3;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import app.ui.PosterTransition;

import imageload.ImageTarget;
import com.bumptech.glide.request.transition.Transition;
public final class ImageLoadTarget extends ImageTarget {
    public final long itemId;
    public final long version;
    public final int slot;
    public final PosterTransition loader;

    public ImageLoadTarget(ImageView imageView, PosterTransition loader, long itemId, long version, int slot) {
        super(imageView, 1);
        this.loader = loader;
        this.itemId = itemId;
        this.version = version;
        this.slot = slot;
    }

    // load succeeded for this slot
    @Override
    public final void onResourceReady(Object resource, Transition transition) {
        Drawable drawable = (Drawable) resource;
        PosterTransition loader = this.loader;
        boolean current = loader.matchesToken(this.slot, this.itemId, this.version);
        if (!current) {
            return;
        }

        // The drawable is set through ImageTarget before transitionOut is called for the slot.
        super.onResourceReady(drawable, transition);
        this.loader.transitionOut(this.slot, this.itemId, this.version);
    }

    @Override
    public final void onLoadCleared(Drawable placeholder) {
        PosterTransition loader = this.loader;
        boolean current = loader.matchesToken(this.slot, this.itemId, this.version);
        if (current) {
            // A cleared request falls back to the placeholder only when this token is not already
            // the one on screen, so the displayed poster survives a clear.
            boolean shown = this.loader.matchesShownToken(this.slot, this.itemId, this.version);
            if (!shown) {
                super.onLoadCleared(placeholder);
            }
        }
    }

    // load failed – reset the slot
    @Override
    public final void onLoadFailed(Drawable errorDrawable) {
        PosterTransition loader = this.loader;
        boolean current = loader.matchesToken(this.slot, this.itemId, this.version);
        if (current) {
            super.onLoadFailed(errorDrawable);
            int slot = this.slot;
            // The token is checked again after super.onLoadFailed. The slot is reset only if it
            // still belongs to this request at that point.
            boolean stillCurrent = this.loader.matchesToken(slot, this.itemId, this.version);
            if (stillCurrent) {
                // Slot 1 is the primary image and overlay pair. Any other slot value selects the
                // secondary pair.
                boolean primary = slot == 1;
                ImageView image;
                if (primary) {
                    image = this.loader.primaryImage;
                } else {
                    image = this.loader.secondaryImage;
                }
                ImageView overlay;
                if (primary) {
                    overlay = this.loader.primaryOverlay;
                } else {
                    overlay = this.loader.secondaryOverlay;
                }

                if (primary) {
                    this.loader.pendingFlagA = false;
                    // A token of 0 and a key of -1 mark the slot as empty.
                    this.loader.primaryToken = 0L;
                    this.loader.primaryKey = -1L;
                } else {
                    this.loader.pendingFlagB = false;
                    this.loader.secondaryToken = 0L;
                    this.loader.secondaryKey = -1L;
                }

                PosterTransition.resetTransform(image);
                PosterTransition.resetImage(overlay);
            }
        }
    }

    @Override
    public final void onLoadStarted(Drawable placeholder) {
        PosterTransition loader = this.loader;
        boolean current = loader.matchesToken(this.slot, this.itemId, this.version);
        if (current) {
            // Started loads show the placeholder and call transitionOut only when the slot is not
            // already showing this token. A reload of the visible poster therefore does not
            // replace it with the placeholder.
            boolean shown = this.loader.matchesShownToken(this.slot, this.itemId, this.version);
            if (!shown) {
                super.onLoadStarted(placeholder);
                this.loader.transitionOut(this.slot, this.itemId, this.version);
            }
        }
    }
}
