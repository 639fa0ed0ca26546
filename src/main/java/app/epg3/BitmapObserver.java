/*
 * Observer that shows each non-null Bitmap it receives in its ImageView; a null value leaves the
 * current image in place, and both kind values behave the same way.
 */
package app.epg3;

import android.graphics.Bitmap;
import android.widget.ImageView;

import androidx.lifecycle.Observer;

public final class BitmapObserver implements Observer {
    public final int kind;
    public final ImageView imageView;

    public BitmapObserver(ImageView imageView, int kind) {
        this.kind = kind;
        this.imageView = imageView;
    }

    @Override
    public final void onChanged(Object answer) {
        // The kind only selects a branch; each branch casts the value to Bitmap, so a value of any
        // other type fails with a ClassCastException.
        switch (kind) {
            case 0 -> {
                Bitmap bitmap = (Bitmap) answer;
                if (bitmap != null) {
                    imageView.setImageBitmap(bitmap);
                }
                return;
            }
            default -> {
                Bitmap bitmap = (Bitmap) answer;
                if (bitmap != null) {
                    imageView.setImageBitmap(bitmap);
                }
                return;
            }
        }
    }
}
