/*
 * Lists an ordered set of server URLs, each row showing its priority, its URL and a badge when it
 * matches the active URL, with controls to edit, reorder and delete it. Rows are ServerUrlEntry
 * objects with unique ids, which back stable item ids. The host activity changes entries through
 * add and replace and reads them back with getUrls. Each bind wires click listeners that call into
 * the activity, plus focus and key listeners whose D-pad moves use focusItem to focus a given
 * control of a row found by id.
 */
package app.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.albevo.wave_iptv.ui.activities.ServerUrlManagementActivity;
import com.albevo.wavetvplayer.R;

import java.util.ArrayList;
import java.util.HashSet;

import app.core.PlaylistUtils;
import lastSession.ActionCodes;

public final class ServerUrlAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final ArrayList<ServerUrlEntry> entries = new ArrayList<>();
    public final ServerUrlManagementActivity activity;
    /**
     * Compared with each row's URL through PlaylistUtils.isSameUrl to show the last-working badge;
     * change it with setActiveUrl so rows rebind.
     */
    public String activeUrl;
    /**
     * Kept above every id assigned by the constructor and add, so add never reuses one of those
     * ids.
     */
    public long nextId = 1L;
    public long selectedId = -1L;
    /**
     * Set while the adapter is attached to a list and cleared on detach; focusItem does nothing
     * while it is null.
     */
    public RecyclerView recyclerView;
    public int defaultViewType = 1;

    public ServerUrlAdapter(@NonNull ArrayList<String> urls, @Nullable long[] rowIds, @Nullable String currentUrl, @NonNull ServerUrlManagementActivity activity) {
        this.activity = activity;
        this.activeUrl = currentUrl;
        setHasStableIds(true);
        HashSet<Long> seenIds = new HashSet<>();
        for (int i = 0; i < urls.size(); i++) {
            String urlText = urls.get(i);
            if (urlText != null) {
                long id = (rowIds != null && i < rowIds.length) ? rowIds[i] : -1L;
                // An id is replaced when it is missing, not positive, or already used by an
                // earlier row. Example: urls [a, b, c] with rowIds [5, 5] give a id 5 (nextId 6),
                // b the fresh id 6 (nextId 7), and c, which has no row id, id 7. A null URL is
                // skipped but still uses up its rowIds slot.
                if (id <= 0L || !seenIds.add(id)) {
                    while (seenIds.contains(nextId)) nextId++;
                    id = nextId;
                    nextId++;
                    seenIds.add(id);
                }
                // Pushes nextId past any id supplied by the caller, so later fresh ids cannot
                // collide with it.
                nextId = Math.max(nextId, id + 1);
                entries.add(new ServerUrlEntry(id, urlText));
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = androidx.media3.exoplayer.hls.InflateAndConcat.inflate(parent, R.layout.item_server_url, parent, false);
        return new ServerUrlViewHolder(this, itemView);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView rv) {
        super.onAttachedToRecyclerView(rv);
        this.recyclerView = rv;
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView rv) {
        // Clears the reference only for the list it points to, so a detach from an older list does
        // not drop the current one.
        if (this.recyclerView == rv) {
            this.recyclerView = null;
        }
        super.onDetachedFromRecyclerView(rv);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ServerUrlViewHolder vh = (ServerUrlViewHolder) holder;
        ServerUrlEntry entry = entries.get(position);
        TextView priorityText = vh.priorityText;
        TextView lastWorkingText = vh.lastWorkingText;
        TextView urlText = vh.urlText;
        ImageButton moveUpButton = vh.moveUpButton;
        ImageButton moveDownButton = vh.moveDownButton;
        ImageButton deleteButton = vh.deleteButton;
        ImageButton editButton = vh.editButton;
        View mainActionView = vh.mainActionView;
        Context context = vh.itemView.getContext();
        // The priority is 1-based and follows the row's current position, so moving a row changes
        // its number when it is rebound.
        priorityText.setText(context.getString(
                R.string.epg_sources_advanced_priority_format,
                position + 1
        ));
        urlText.setText(entry.url);
        lastWorkingText.setVisibility(PlaylistUtils.isSameUrl(entry.url, activeUrl)
                ? View.VISIBLE
                : View.GONE);

        // The first row cannot move up, the last cannot move down, and a single remaining row
        // cannot be deleted. These depend on position and size, so a change in row count must
        // rebind every row.
        setViewEnabled(moveUpButton, position > 0);
        setViewEnabled(moveDownButton, position < entries.size() - 1);
        setViewEnabled(deleteButton, entries.size() > 1);
        setViewEnabled(editButton, true);
        setViewEnabled(mainActionView, true);

        // Click codes run 0 to 4, in the order main, edit, up, down, delete. The focus codes
        // passed to bindFocusHandlers below run 1 to 5, in the order main, up, down, edit, delete.
        mainActionView.setOnClickListener(new ServerUrlButtonListener(vh, entry, 0));
        editButton.setOnClickListener(new ServerUrlButtonListener(vh, entry, 1));
        moveUpButton.setOnClickListener(new ServerUrlButtonListener(vh, entry, 2));
        moveDownButton.setOnClickListener(new ServerUrlButtonListener(vh, entry, 3));
        deleteButton.setOnClickListener(new ServerUrlButtonListener(vh, entry, 4));

        vh.bindFocusHandlers(mainActionView, entry, 1);
        vh.bindFocusHandlers(moveUpButton, entry, 2);
        vh.bindFocusHandlers(moveDownButton, entry, 3);
        vh.bindFocusHandlers(editButton, entry, 4);
        vh.bindFocusHandlers(deleteButton, entry, 5);
    }

    @Override
    public int getItemCount() {
        return entries.size();
    }

    @Override
    public long getItemId(int position) {
        // Returns the entry id, matching setHasStableIds(true); an id must stay unique and fixed
        // for its row, and replace keeps this by changing only the URL.
        return entries.get(position).id;
    }

    /**
     * Disabling also removes focusability and clickability, so D-pad navigation and
     * isVisibleAndFocusable skip the view; the 0.36 alpha is the visual cue.
     */
    public static void setViewEnabled(View view, boolean enabled) {
        view.setEnabled(enabled);
        view.setFocusable(enabled);
        view.setFocusableInTouchMode(enabled);
        view.setClickable(enabled);
        view.setAlpha(enabled ? 1f : 0.36f);
    }

    @NonNull
    public ArrayList<String> getUrls() {
        // Returns the URLs in display order, which is the priority order shown on the rows.
        ArrayList<String> urls = new ArrayList<>(entries.size());
        for (ServerUrlEntry entry : entries) {
            urls.add(entry.url);
        }
        return urls;
    }

    /** Appends url under a new id unless maxUrls entries already exist; false when refused. */
    public boolean add(String url, int maxUrls) {
        // A cancelled editor hands back no url: nothing is added.
        if (url == null) return true;
        // Refuses when the list is full: with maxUrls 5 and five entries, the call returns false
        // and nothing changes.
        if (entries.size() >= maxUrls) return false;
        entries.add(new ServerUrlEntry(nextId++, url));
        notifyItemInserted(entries.size() - 1);
        // Move and delete buttons of the other rows depend on the row count.
        notifyItemRangeChanged(0, entries.size());
        return true;
    }

    /** Sets the URL of the entry with this id; false when the id is gone. */
    public boolean replace(long id, String url) {
        int position = indexOfId(id);
        if (position == RecyclerView.NO_POSITION) return false;
        entries.get(position).url = url;
        notifyItemChanged(position);
        return true;
    }

    public void setActiveUrl(String url) {
        this.activeUrl = url;
        // Rebinds every row, because any of them may gain or lose the last-working badge.
        notifyItemRangeChanged(0, entries.size());
    }

    /**
     * Linear search by id; returns NO_POSITION (-1) when the id is not found, for example after
     * its row was removed.
     */
    public int indexOfId(long id) {
        for (int i = 0; i < entries.size(); i++) {
            if (entries.get(i).id == id) return i;
        }
        return RecyclerView.NO_POSITION;
    }

    /**
     * Returns -1 for an out-of-range position; the constructor and add never assign ids below 1.
     */
    public long getIdAt(int position) {
        if (position < 0 || position >= entries.size()) return -1L;
        return entries.get(position).id;
    }

    /**
     * Focuses one control of the row with itemId. requestedFocus goes through ActionCodes.ordinal
     * to choose the preferred control. If that control is hidden or disabled, a chain of fallbacks
     * tries others, ending with the main action and then any focusable button. When the row has no
     * bound holder or no control takes focus, the list scrolls to the row and posts a
     * FocusRestoreTask with the same id, requested focus and attempt.
     */
    public void focusItem(int requestedFocus, int attempt, long itemId) {
        RecyclerView rv = this.recyclerView;
        int position = indexOfId(itemId);
        // Gives up quietly when the list is detached or the row was removed in the meantime.
        if (rv == null || position == RecyclerView.NO_POSITION) {
            return;
        }

        RecyclerView.ViewHolder holder = rv.findViewHolderForAdapterPosition(position);
        if (holder instanceof ServerUrlViewHolder) {
            ServerUrlViewHolder itemHolder = (ServerUrlViewHolder) holder;
            View primaryActionView = itemHolder.mainActionView;
            View editButton = itemHolder.editButton;
            View deleteButton = itemHolder.deleteButton;
            View moveUpButton = itemHolder.moveUpButton;
            View moveDownButton = itemHolder.moveDownButton;

            View targetView = null;

            View preferredTarget = null;
            // 1 : monter, 2 : descendre, 3 : modifier, 4 : supprimer, sinon action principale
            switch (ActionCodes.ordinal(requestedFocus)) {
                case 1:
                    preferredTarget = moveUpButton;
                    break;
                case 2:
                    preferredTarget = moveDownButton;
                    break;
                case 3:
                    preferredTarget = editButton;
                    break;
                case 4:
                    preferredTarget = deleteButton;
                    break;
                default:
                    preferredTarget = primaryActionView;
                    break;
            }

            if (ServerUrlViewHolder.isVisibleAndFocusable(preferredTarget)) {
                targetView = preferredTarget;
            } else if (requestedFocus == 2 && ServerUrlViewHolder.isVisibleAndFocusable(moveDownButton)) {
                targetView = moveDownButton;
            } else if (requestedFocus == 3 && ServerUrlViewHolder.isVisibleAndFocusable(moveUpButton)) {
                targetView = moveUpButton;
            } else if (requestedFocus == 5 && ServerUrlViewHolder.isVisibleAndFocusable(editButton)) {
                targetView = editButton;
            } else if (ServerUrlViewHolder.isVisibleAndFocusable(primaryActionView)) {
                targetView = primaryActionView;
            } else if (ServerUrlViewHolder.isVisibleAndFocusable(editButton)) {
                targetView = editButton;
            } else if (ServerUrlViewHolder.isVisibleAndFocusable(deleteButton)) {
                targetView = deleteButton;
            } else if (ServerUrlViewHolder.isVisibleAndFocusable(moveUpButton)) {
                targetView = moveUpButton;
            } else if (ServerUrlViewHolder.isVisibleAndFocusable(moveDownButton)) {
                targetView = moveDownButton;
            }

            // requestFocus can still refuse, and a refusal falls through to the scroll-and-retry
            // path below.
            if (targetView != null && targetView.requestFocus()) {
                return;
            }
        }

        // A call with attempt 2 or more stops retrying and focuses the list as a whole.
        if (attempt >= 2) {
            rv.requestFocus();
            return;
        }

        // Scrolling makes the list lay out the row. Posting defers the next try until after the
        // current message, when a holder for the row may exist.
        rv.scrollToPosition(position);
        rv.post(new FocusRestoreTask(this, itemId, requestedFocus, attempt));
    }



}
