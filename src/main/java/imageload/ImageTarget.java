package imageload;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.request.target.ImageViewTarget;

/**
 * Image view target whose kind picks how a loaded resource is shown; kind 1 shows a Drawable.
 */
public class ImageTarget extends ImageViewTarget<Object> {
    public final int kind;

    public ImageTarget(ImageView view, int kind) {
        super(view);
        this.kind = kind;
    }

    @Override
    protected void setResource(Object resource) {
        switch (this.kind) {
            case 1:
                this.view.setImageDrawable((Drawable) resource);
                break;
            default:
                // Other kinds: no caller shows their work, so they do nothing.
                break;
        }
    }
}
