package app.epg;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

/**
 * Kind 0 wraps a Bitmap with its pool. Kind 1 wraps Resources and another resource, presenting it
 * as a BitmapDrawable.
 */
public final class BitmapResource implements c5.b0_2, c5.x_2 {
   public final Object value;
   public final Object target;
    public final int kind;

    public BitmapResource(Bitmap value, d5.b_2 target) {
        super();
        this.kind = 0;
        // Nulls are rejected at construction, so later methods never see a null value or target.
        w5.f_2.c(value, "Bitmap must not be null");
        this.value = value;
        w5.f_2.c(target, "BitmapPool must not be null");
        this.target = target;
    }

    public BitmapResource(Resources value, c5.b0_2 target) {
        super();
        this.kind = 1;
        w5.f_2.c(value, "Argument must not be null");
        this.value = value;
        w5.f_2.c(target, "Argument must not be null");
        this.target = target;
    }

    /**
     * A null bitmap yields null instead of the exception the constructor would throw.
     */
    public static BitmapResource wrapNullable(Bitmap bitmap, d5.b_2 target) {
        return bitmap == null ? null : new BitmapResource(bitmap, target);
    }

    @Override
    public void b() {
        switch (this.kind) {
            case 0:
                ((d5.b_2)this.target).b((Bitmap)this.value);
                break;
            default:
                ((c5.b0_2)this.target).b();
                break;
        }
    }

    @Override
    public Class c() {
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
                // Every call builds a new BitmapDrawable, though all of them share the wrapped
                // bitmap.
                return new BitmapDrawable(((Resources)this.value), ((Bitmap)((c5.b0_2)this.target).get()));
        }
    }

    @Override
    public int getSize() {
        switch (this.kind) {
            case 0:
                // Kind 0 computes its size from the bitmap. Kind 1 reports the wrapped resource's
                // size unchanged.
                return w5.l_2.c(((Bitmap)this.value));
            default:
                return ((c5.b0_2)this.target).getSize();
        }
    }

    @Override
    public void initialize() {
        switch (this.kind) {
            case 0:
                ((Bitmap)this.value).prepareToDraw();
                break;
            default:
                // Initialization is forwarded only when the wrapped resource supports it;
                // otherwise nothing happens.
                if ((((c5.b0_2)this.target)) instanceof c5.x_2) {
                    ((c5.x_2)((c5.b0_2)this.target)).initialize();
                }
                break;
        }
    }
}
