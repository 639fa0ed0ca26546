/*
 * Drives a RecyclerView list of action buttons from submitted ActionItem lists, diffing them by id
 * and by content. Each holder sends its click and long press back to the adapter. The adapter
 * looks up the item at the holder's current position and routes it to whichever listener the
 * chosen constructor set. Out-of-range positions resolve to a null item, so binding, ids and
 * dispatch all tolerate stale holders.
 */
package films.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;

import java.util.List;

/**
 * The action strip of the details and subscription screens: one button per {@link ActionItem}.
 * Item ids are the adapter's stable ids, so a holder can be found by action id. A click on an
 * enabled item goes to the click listener, a long press to the long-click handler (if any).
 * Each bound view carries its item as tag.
 */
public final class ActionAdapter extends ListAdapter<ActionItem, ActionAdapter.ActionViewHolder> {

    /**
     * Identity is the id alone, while contents compare every displayed field, the label
     * null-safely, so a change in any field rebinds the row in place instead of replacing it.
     */
    public static final DiffUtil.ItemCallback<ActionItem> DIFF = new DiffUtil.ItemCallback<ActionItem>() {
        @Override
        public boolean areItemsTheSame(@NonNull ActionItem oldItem, @NonNull ActionItem newItem) {
            return oldItem.id == newItem.id;
        }

        @Override
        public boolean areContentsTheSame(@NonNull ActionItem oldItem, @NonNull ActionItem newItem) {
            return oldItem.enabled == newItem.enabled
                    && oldItem.checked == newItem.checked
                    && oldItem.primary == newItem.primary
                    && oldItem.emphasized == newItem.emphasized
                    && oldItem.iconRes == newItem.iconRes
                    && (oldItem.label == null ? newItem.label == null : oldItem.label.equals(newItem.label));
        }
    };

    public final ActionItemListener itemListener;
    public final ActionListener actionListener;
    public final ActionItemHandler longClickHandler;
    /** Item layout to inflate; 0 builds a plain MaterialButton. */
    public final int layoutRes;
    public final boolean customStyle;

    /**
     * Item-click form: clicks go to itemListener, and each row is a plain MaterialButton built in
     * code.
     */
    public ActionAdapter(ActionItemListener itemListener, ActionItemHandler longClickHandler) {
        super(DIFF);
        this.itemListener = itemListener;
        this.actionListener = null;
        this.longClickHandler = longClickHandler;
        this.layoutRes = 0;
        this.customStyle = false;
        // RecyclerView refuses to change stable ids once observers are registered, so this is set
        // here, before the adapter can be attached.
        setHasStableIds(true);
    }

    /**
     * Action form: clicks go to actionListener, and a non-zero layoutRes is inflated for each row
     * instead of a button.
     */
    public ActionAdapter(ActionListener actionListener, ActionItemHandler longClickHandler, int layoutRes, boolean customStyle) {
        super(DIFF);
        this.itemListener = null;
        this.actionListener = actionListener;
        this.longClickHandler = longClickHandler;
        this.layoutRes = layoutRes;
        this.customStyle = customStyle;
        setHasStableIds(true);
    }

    /** Returns null for a position outside the current list (e.g. NO_POSITION). */
    @Override
    public ActionItem getItem(int position) {
        // Example: with three items, positions 0 to 2 return items, while -1 (NO_POSITION) and 3
        // return null rather than throwing.
        List<ActionItem> list = getCurrentList();
        if (position < 0 || position >= list.size()) {
            return null;
        }
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // A position with no item reports NO_ID instead of an id.
        ActionItem item = getItem(position);
        return item == null ? RecyclerView.NO_ID : item.id;
    }

    @NonNull
    @Override
    public ActionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        // With attachToRoot false the parent only supplies layout params; RecyclerView adds the
        // view itself.
        if (layoutRes != 0) {
            view = LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false);
        } else {
            MaterialButton button = new MaterialButton(parent.getContext());
            button.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            view = button;
        }
        // Made focusable so each action can take keyboard or remote focus.
        view.setFocusable(true);
        return new ActionViewHolder(this, view);
    }

    @Override
    public void onBindViewHolder(@NonNull ActionViewHolder holder, int position) {
        ActionItem item = getItem(position);
        View view = holder.itemView;
        // The tag is set before the null check, so a row with no item has its old tag cleared to
        // null.
        view.setTag(item);
        if (item == null) {
            return;
        }
        view.setEnabled(item.enabled);
        // MaterialButton is itself a TextView, so it must be tested first to receive icon and
        // checked state.
        if (view instanceof MaterialButton) {
            MaterialButton button = (MaterialButton) view;
            button.setText(item.label);
            button.setContentDescription(item.label);
            if (item.iconRes != 0) {
                button.setIconResource(item.iconRes);
            } else {
                // Clearing the icon keeps a recycled button from showing the previous item's icon.
                button.setIcon(null);
            }
            // An unchecked item is also made non-checkable.
            button.setCheckable(item.checked);
            button.setChecked(item.checked);
        } else if (view instanceof TextView) {
            ((TextView) view).setText(item.label);
        } else {
            view.setContentDescription(item.label);
        }
    }

    /** Sends a click on the holder's item to the listener; disabled items are ignored. */
    public final void dispatchClick(ActionViewHolder holder) {
        // The binding position is NO_POSITION while a holder is being removed, which getItem turns
        // into null, so such taps are dropped.
        ActionItem item = getItem(holder.getBindingAdapterPosition());
        if (item == null || !item.enabled) {
            return;
        }
        // After either constructor only one of the two listeners is non-null, so exactly one of
        // them receives the click.
        if (itemListener != null) {
            itemListener.onItemClick(item);
        } else if (actionListener != null) {
            actionListener.onAction(item);
        }
    }

    public final boolean dispatchLongClick(ActionViewHolder holder) {
        ActionItem item = getItem(holder.getBindingAdapterPosition());
        // Returning false leaves the long press unconsumed, so the view's default handling still
        // runs.
        if (item == null || !item.enabled || longClickHandler == null) {
            return false;
        }
        return longClickHandler.onItemLongClick(item);
    }

    public static final class ActionViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener, View.OnLongClickListener {
        public final ActionAdapter adapter;

        public ActionViewHolder(ActionAdapter adapter, View itemView) {
            super(itemView);
            this.adapter = adapter;
            // The holder itself is the click and long-click listener, set once at creation and
            // kept across rebinds.
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            adapter.dispatchClick(this);
        }

        @Override
        public boolean onLongClick(View v) {
            return adapter.dispatchLongClick(this);
        }
    }
}
