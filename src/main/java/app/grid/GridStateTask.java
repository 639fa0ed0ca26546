/*
 * Runs one of four state changes on the overlay host, picked by mode. Mode 0 refreshes a visible
 * overlay whose window has focus: it clears the cached badge results, asks the adapter to rebind
 * watch state with a payload, then puts focus back. Modes 1 and 2 only restore focus. Any other
 * mode tears the overlay down, but only if it is still hidden when the task runs.
 */
package app.grid;

import android.view.View;

import java.util.ArrayList;

public final class GridStateTask implements Runnable {

    public final int mode;

    public final app.grid.RowGridOverlay host;

    public GridStateTask(app.grid.RowGridOverlay host, int mode) {
        this.mode = mode;
        this.host = host;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0: {
                app.grid.RowGridOverlay host = this.host;
                View root = host.root;
                // The pending flag is reset before the visibility checks, so it is cleared even
                // when the refresh is skipped.
                host.updatePending = false;
                if (!host.visible || root.getVisibility() != 0 || !root.hasWindowFocus()) {
                    return;
                }
                root.bringToFront();
                if (host.adapter != null) {
                    int focused = host.focusedPosition;
                    Object marker = CardAdapter.PAYLOAD_WATCH_STATE;
                    // Emptying extras drops every cached favorite answer, so later badge binds
                    // find no cached result.
                    host.adapter.extras.clear();
                    ArrayList items = host.adapter.items;
                    if (!items.isEmpty()) {
                        // Only the focused item is rebound when its position is valid; otherwise
                        // the first items are, capped at 24. Example: focusedPosition -1 with 100
                        // items sends the payload to positions 0 to 23.
                        if (focused >= 0 && focused < items.size()) {
                            host.adapter.notifyItemChanged(focused, marker);
                        } else {
                            int count = Math.min(items.size(), 24);
                            for (int i = 0; i < count; i++) {
                                host.adapter.notifyItemChanged(i, marker);
                            }
                        }
                    }
                }
                // Focus fallback chain: the remembered position, then whatever restoreFocus picks,
                // then the close button.
                if (!host.focusItem(host.focusedPosition) && !host.restoreFocus()) {
                    host.closeButton.requestFocus();
                }
                break;
            }
            case 1: {
                this.host.restoreFocus();
                break;
            }
            case 2: {
                app.grid.RowGridOverlay host = this.host;
                if (!host.visible || host.focusItem(0)) {
                    break;
                }
                host.closeButton.requestFocus();
                break;
            }
            default: {
                app.grid.RowGridOverlay host = this.host;
                // Skipped when the overlay is visible again by the time this task runs.
                if (host.visible) {
                    break;
                }
                host.root.setVisibility(View.GONE);
                host.loadingView.setVisibility(View.GONE);
                if (host.visibilityListener != null) {
                    host.visibilityListener.onVisibilityChanged(false);
                }
                View anchor = host.anchorRef != null ? host.anchorRef.get() : null;
                // Focus goes back to the anchor view if it is still referenced and shown, else to
                // the model's content view.
                if (!app.grid.RowGridOverlay.requestFocusIfShown(anchor) && host.model != null && host.model.viewSource != null) {
                    app.grid.RowGridOverlay.requestFocusIfShown(host.model.viewSource.getContentView());
                }
                // Detaching the adapter and resetting the paging fields returns the host to its
                // empty state; focusedPosition -1 means no remembered item.
                host.recyclerView.setAdapter(null);
                host.model = null;
                host.anchorRef = null;
                host.adapter = null;
                host.canLoadMore = false;
                host.loading = false;
                host.totalCount = 0;
                host.focusedPosition = -1;
                break;
            }
        }
    }
}
