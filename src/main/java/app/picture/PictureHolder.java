package app.picture;

import android.graphics.Picture;

/**
 * Decoded vector content that can be recorded into a {@link Picture}; GuideScheduleUtils turns it
 * into a PictureDrawable resource.
 */
public interface PictureHolder {

    /** Records the content into a new Picture. */
    Picture toPicture();
}
