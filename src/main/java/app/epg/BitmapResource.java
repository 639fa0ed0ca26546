/*
 * Adapts a bitmap to Glide's Resource and Initializable contracts in one of two modes fixed at
 * construction. Mode 0 holds a Bitmap and the BitmapPool it goes back to. Mode 1 holds Android
 * Resources and an inner Resource whose Bitmap is wrapped in a BitmapDrawable. Each overridden
 * method switches on kind, and any kind other than 0 takes the mode-1 branch.
 */
package app.epg;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

public final class BitmapResource implements com.bumptech.glide.load.engine.Resource, com.bumptech.glide.load.engine.Initializable {
   public final Object value;
   public final Object target;
    /**
     * Set only by the constructors: 0 for the Bitmap-and-pool form, 1 for the
     * Resources-and-inner-resource form.
     */
    public final int kind;

    public BitmapResource(Bitmap value, com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool target) {
        super();
        this.kind = 0;
        com.bumptech.glide.util.Preconditions.checkNotNull(value, "Bitmap must not be null");
        this.value = value;
        com.bumptech.glide.util.Preconditions.checkNotNull(target, "BitmapPool must not be null");
        this.target = target;
    }

    public BitmapResource(Resources value, com.bumptech.glide.load.engine.Resource target) {
        super();
        this.kind = 1;
        com.bumptech.glide.util.Preconditions.checkNotNull(value, "Argument must not be null");
        this.value = value;
        com.bumptech.glide.util.Preconditions.checkNotNull(target, "Argument must not be null");
        this.target = target;
    }

    /**
     * A null bitmap gives null here rather than the exception the constructor's null check would
     * throw.
     */
    public static BitmapResource wrapNullable(Bitmap bitmap, com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool target) {
        return bitmap == null ? null : new BitmapResource(bitmap, target);
    }

    @Override
    public void recycle() {
        switch (this.kind) {
            case 0:
                ((com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool)this.target).put((Bitmap)this.value);
                break;
            default:
                ((com.bumptech.glide.load.engine.Resource)this.target).recycle();
                break;
        }
    }

    @Override
    public Class getResourceClass() {
        switch (this.kind) {
            case 0:
                return Bitmap.class;
            default:
                return BitmapDrawable.class;
        }
    }

    @Override
    public Object get() {
        switch (this.kind) {
            case 0:
                return (Bitmap)this.value;
            default:
                // Each call builds a new BitmapDrawable around the inner resource's object, which
                // must be a Bitmap or the cast throws.
                return new BitmapDrawable(((Resources)this.value), ((Bitmap)((com.bumptech.glide.load.engine.Resource)this.target).get()));
        }
    }

    @Override
    public int getSize() {
        switch (this.kind) {
            case 0:
                return com.bumptech.glide.util.Util.getBitmapByteSize(((Bitmap)this.value));
            default:
                return ((com.bumptech.glide.load.engine.Resource)this.target).getSize();
        }
    }

    @Override
    public void initialize() {
        switch (this.kind) {
            case 0:
                ((Bitmap)this.value).prepareToDraw();
                break;
            default:
                // The inner resource is initialized only if it also implements Initializable;
                // otherwise nothing happens.
                if ((((com.bumptech.glide.load.engine.Resource)this.target)) instanceof com.bumptech.glide.load.engine.Initializable) {
                    ((com.bumptech.glide.load.engine.Initializable)((com.bumptech.glide.load.engine.Resource)this.target)).initialize();
                }
                break;
        }
    }
}
