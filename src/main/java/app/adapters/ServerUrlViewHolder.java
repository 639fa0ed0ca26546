/*
 * Holds the views of one server URL row and the order in which its five controls are searched for
 * sideways D-pad moves. The adapter fills in data and listeners on each bind. bindFocusHandlers
 * attaches a focus listener and a ServerUrlKeyListener to a control, tied to that bind's entry and
 * focus code.
 */
package app.adapters;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.albevo.wavetvplayer.R;

import java.util.ArrayList;

import app.epg3.TabOrServerUrlFocusListener;

/**
 * ViewHolder pour un item de la liste des URL de serveur.
 */
public final class ServerUrlViewHolder extends RecyclerView.ViewHolder {
    public final ServerUrlAdapter adapter;
    public final View mainActionView;
    public final TextView priorityText;
    public final TextView lastWorkingText;
    public final TextView urlText;
    public final ImageButton moveUpButton;
    public final ImageButton moveDownButton;
    public final ImageButton editButton;
    public final ImageButton deleteButton;
    /**
     * Order is main, up, down, edit, delete. ServerUrlKeyListener scans this list for left and
     * right moves, so a control not listed here cannot be reached sideways.
     */
    public final ArrayList<View> focusableViews = new ArrayList<>(5);

    public ServerUrlViewHolder(ServerUrlAdapter adapter, View itemView) {
        super(itemView);
        this.adapter = adapter;
        mainActionView = itemView.findViewById(R.id.serverUrlMainAction);
        priorityText = itemView.findViewById(R.id.tvServerUrlPriority);
        lastWorkingText = itemView.findViewById(R.id.tvServerUrlLastWorking);
        urlText = itemView.findViewById(R.id.tvServerUrlValue);
        moveUpButton = itemView.findViewById(R.id.btnMoveServerUrlUp);
        moveDownButton = itemView.findViewById(R.id.btnMoveServerUrlDown);
        editButton = itemView.findViewById(R.id.btnEditServerUrl);
        deleteButton = itemView.findViewById(R.id.btnDeleteServerUrl);
        focusableViews.add(mainActionView);
        focusableViews.add(moveUpButton);
        focusableViews.add(moveDownButton);
        focusableViews.add(editButton);
        focusableViews.add(deleteButton);
    }

    /**
     * Accepts null. A control disabled through setViewEnabled fails both the enabled and the
     * focusable check.
     */
    public static boolean isVisibleAndFocusable(View view) {
        return view != null
                && view.getVisibility() == View.VISIBLE
                && view.isEnabled()
                && view.isFocusable();
    }

    /**
     * Called on every bind and replaces the earlier listeners, so a recycled holder never acts on
     * the previous row's entry.
     */
    public void bindFocusHandlers(View view, ServerUrlEntry entry, int action) {
        view.setOnFocusChangeListener(new TabOrServerUrlFocusListener(this, entry, action, 1));
        view.setOnKeyListener(new ServerUrlKeyListener(this, entry, action));
    }
}
