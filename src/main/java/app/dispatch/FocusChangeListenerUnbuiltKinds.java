// Kinds of FocusChangeListener that nothing in this tree builds and that cannot compile here (classes that exist nowhere / private library members / another version of the screen); set apart as they are, out of the build.
package app.dispatch;

import android.view.View;

import app.ui.adapter.CustomGroupViewHolder;
import app.ui.adapter.FocusExpandViewHolder;
import app.ui.adapter.LabeledItemViewHolder;

/**
 * Reacts to a view's focus change according to kind, acting on the view holder it was built with.
 * Kinds 10 and 9 set the holder's title and subtitle views selected while the view has focus and
 * clear them when it loses focus. Kind 8 does the same, and also runs the holder's focus animation
 * and shows its actions view only while focused. Any other kind does nothing.
 */
public final class FocusChangeListenerUnbuiltKinds implements View.OnFocusChangeListener {
    public final int kind;
    public final Object target;

    /**
     * The holder comes first and the kind second, the reverse of the field order.
     */
    public FocusChangeListenerUnbuiltKinds(Object obj, int i) {
        kind = i;
        target = obj;
    }

    @Override
    public final void onFocusChange(View view, boolean flag) {
        // The kind and holder are read into locals once, so each branch casts the same object.
        final int currentKind = kind;
        final Object source = target;
        switch (currentKind) {
            case 10:
                final boolean groupFocused = flag;
                CustomGroupViewHolder customGroupHolder = (CustomGroupViewHolder) source;
                customGroupHolder.titleView.setSelected(groupFocused);
                customGroupHolder.subtitleView.setSelected(groupFocused);
                return;

            case 9:
                final boolean labeledFocused = flag;
                LabeledItemViewHolder labeledHolder = (LabeledItemViewHolder) source;
                labeledHolder.titleView.setSelected(labeledFocused);
                labeledHolder.subtitleView.setSelected(labeledFocused);
                return;

            case 8:
                final boolean expandFocused = flag;
                FocusExpandViewHolder expandHolder = (FocusExpandViewHolder) source;
                expandHolder.focusAnimator.animateFocus(expandFocused, true);
                // GONE rather than INVISIBLE, so the actions view takes no space in the layout
                // while unfocused.
                expandHolder.actionsView.setVisibility(expandFocused ? View.VISIBLE : View.GONE);
                expandHolder.titleView.setSelected(expandFocused);
                expandHolder.subtitleView.setSelected(expandFocused);
                return;

        }
    }
}
