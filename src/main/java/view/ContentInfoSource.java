package view;

import android.content.ClipData;
import android.view.ContentInfo;

/**
 * The content-info view that PinnedListStore's kind 7 gives over a wrapped platform ContentInfo
 * (the copy of ContentInfoCompat's wrapper and builder roles).
 */
public interface ContentInfoSource {
    ContentInfo getContentInfo();

    ClipData getClip2();

    int getFlags();

    int getSource();

    void setFlags(int flags);

    void setSource(int source);
}
