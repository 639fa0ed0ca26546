package app.epg3;

import com.albevo.wave_iptv.SerieDetailsActivity;

import focus.ChildFocusListener;

/**
 * The series details screen's listener for its season row and scroll view. The listeners that
 * receive it (season click, long press and focus, the scroll view's child focus) read the
 * screen back from {@link #activity} and act on it.
 */
public final class SerieDetailsActionHandler implements SeasonClickListener, SeasonLongClickCallback, EmptyMarker2,
        ChildFocusListener {
    public final SerieDetailsActivity activity;

    public SerieDetailsActionHandler(SerieDetailsActivity activity) {
        this.activity = activity;
    }
}
