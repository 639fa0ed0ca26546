package androidx.leanback.widget;

import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.albevo.wavetvplayer.R;

public final class l1 extends i1_2
{
    public final boolean b;
    public final int a;

    public l1(int layoutResId, boolean isFadeEnabled)
    {
        new Paint(1);
        this.a = layoutResId;
        this.b = isFadeEnabled;
    }

    /**
     * Blends toward full opacity. With unselected alpha t, alpha 0 gives t and alpha 1 gives 1; t
     * 0.5 and alpha 0.5 give 0.75.
     */
    public final void f(k1_2 vh, float alpha)
    {
        vh.getClass();
        if (this.b)
        {
            View v = vh.a;
            float t = vh.b;
            v.setAlpha((1.0f - t) * alpha + (t));
        }
    }

    @Override
    public final void c(h1_2 vh, Object item)
    {
        // A null item clears both texts and the content description, so a recycled holder shows
        // nothing stale.
        if (item == null)
        {
            final k1_2 rowViewHolder = (k1_2) vh;
            if (rowViewHolder.c != null)
            {
                rowViewHolder.c.setText((CharSequence) null);
            }
            if (rowViewHolder.d != null)
            {
                rowViewHolder.d.setText((CharSequence) null);
            }
            vh.a.setContentDescription((CharSequence) null);
            return;
        }
        androidx.recyclerview.widget.q0_2.b();
    }

    @Override
    public final h1_2 d(final ViewGroup parent) {
        final View inflate = LayoutInflater.from(parent.getContext()).inflate(this.a, parent, false);
        final k1_2 viewHolder = new k1_2(inflate);
        viewHolder.c = (RowHeaderView)inflate.findViewById(R.id.row_header);
        viewHolder.d = (TextView)inflate.findViewById(R.id.row_header_description);
        final TextView c = viewHolder.c;
        if (c != null) {
            c.getCurrentTextColor();
        }
        // The unselected alpha is read as a plain fraction with base 1.
        viewHolder.b = inflate.getResources().getFraction(R.fraction.lb_browse_header_unselect_alpha, 1, 1);
        if (this.b) {
            // New holders start at the unselected level when fading is on.
            this.f(viewHolder, 0.0f);
        }
        return viewHolder;
    }

    @Override
    public final void e(final h1_2 presenterViewHolder) {
        final k1_2 viewHolder = (k1_2)presenterViewHolder;
        if (viewHolder.c != null) {
            viewHolder.c.setText((CharSequence)null);
        }
        if (viewHolder.d != null) {
            viewHolder.d.setText((CharSequence)null);
        }
        // Unbound holders return to the unselected level before reuse.
        if (this.b) {
            this.f(viewHolder, 0.0f);
        }
    }
}
