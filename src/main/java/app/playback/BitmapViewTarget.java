/*
 * Image-load target that hands a bitmap to the base target, shows the ImageView only for a
 * non-null bitmap, and passes the placeholder view to AppUtils.hideView on every result.
 */
package app.playback;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import app.epg3.AppUtils;
import app.image.ImageLoadTarget;

public final class BitmapViewTarget extends ImageLoadTarget {

    public final ImageView imageView;
    public final View placeholder;

    public BitmapViewTarget(ImageView imageView, View placeholder) {
        super(imageView, 0);
        this.imageView = imageView;
        this.placeholder = placeholder;
    }

    @Override
    public final void setBitmap(Bitmap resource) {
        super.setBitmap(resource);
        boolean visibility = resource == null;
        // 4 is View.INVISIBLE and 0 is View.VISIBLE, so a null bitmap keeps the view's layout
        // space instead of collapsing it.
        this.imageView.setVisibility(visibility ? 4 : 0);
        AppUtils.hideView(this.placeholder);
    }

    @Override
    public final void setResource(Object resource) {
        setBitmap((Bitmap) resource);
    }

}
