/*
 * Holds the views of one guided action row, each looked up once by id from the inflated item view.
 * It installs an accessibility delegate that reports the row as neither checkable nor checked.
 * Item alignment for every such row comes from one facet shared through GuidedActionsStylist.
 */
package androidx.leanback.widget;

import android.animation.Animator;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.albevo.wavetvplayer.R;

public final class GuidedActionViewHolder extends androidx.recyclerview.widget.RecyclerView.ViewHolder implements ItemAlignmentFacetSource
{
    public Animator g;
    public final TextView c;
    public final View d;
    public final TextView b;
    public final View a;
    public final ImageView f;
    public final ImageView e;

    public GuidedActionViewHolder(View v, boolean useLink)
    {
        super(v);
        final UncheckableAccessibilityDelegate delegate = new UncheckableAccessibilityDelegate();
        this.a = v.findViewById(R.id.guidedactions_item_content);
        this.b = (TextView)v.findViewById(R.id.guidedactions_item_title);
        this.d = v.findViewById(R.id.guidedactions_activator_item);
        this.c = (TextView)v.findViewById(R.id.guidedactions_item_description);
        this.e = (ImageView)v.findViewById(R.id.guidedactions_item_icon);
        this.f = (ImageView)v.findViewById(R.id.guidedactions_item_checkmark);
        final ImageView imageView = (ImageView)v.findViewById(R.id.guidedactions_item_chevron);
        // The delegate goes on the root item view, so the row's own accessibility events and node
        // info pass through it.
        v.setAccessibilityDelegate(delegate);
    }

    @Override
    public final Object getAlignmentFacet()
    {
        // Returns the same static instance for every holder instead of building one per row.
        return GuidedActionsStylist.sGuidedActionItemAlignFacet;
    }
}
