/*
 * Show, hide and refresh callbacks for a guide row adapter, none taking arguments or returning a
 * value.
 */
package app.epg3;

public interface GuideRowAdapterCallbacks {
    void onShow();
    void onHide();
    void onRefresh();
}
