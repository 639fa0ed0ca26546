/*
 * Inflates a row header layout, finds its title and description views, and, when fading is
 * enabled, sets the header's opacity between an unselected alpha and full opacity.
 * onCreateViewHolder reads the unselected alpha from resources and stores it on the holder, and
 * setSelectLevel blends from it. Creating and unbinding both reset the level to 0, so a new or
 * recycled header starts at the unselected opacity. A null item clears the header's texts.
 */
package androidx.leanback.widget;

import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.albevo.wavetvplayer.R;

public final class FadingRowHeaderPresenter extends Presenter
{
    /**
     * Fade flag: when false, setSelectLevel leaves the view's alpha alone.
     */
    public final boolean b;
    /**
     * Layout resource inflated for each new holder.
     */
    public final int a;

    public FadingRowHeaderPresenter(int layoutResId, boolean isFadeEnabled)
    {
        new Paint(1);
        this.a = layoutResId;
        this.b = isFadeEnabled;
    }

    /**
     * Sets alpha to t + (1 - t) * level, where t is the holder's unselected alpha. With t = 0.5,
     * level 0 gives 0.5 and level 1 gives 1.0.
     */
    public final void setSelectLevel(RowHeaderPresenter.ViewHolder vh, float alpha)
    {
        vh.getClass();
        if (this.b)
        {
            View v = vh.view;
            float t = vh.mUnselectAlpha;
            v.setAlpha((1.0f - t) * alpha + (t));
        }
    }

    @Override
    public final void onBindViewHolder(Presenter.ViewHolder vh, Object item)
    {
        // A null item clears the title, description and content description, so no text from an
        // earlier bind remains.
        if (item == null)
        {
            final RowHeaderPresenter.ViewHolder rowViewHolder = (RowHeaderPresenter.ViewHolder) vh;
            if (rowViewHolder.mTitleView != null)
            {
                rowViewHolder.mTitleView.setText((CharSequence) null);
            }
            if (rowViewHolder.mDescriptionView != null)
            {
                rowViewHolder.mDescriptionView.setText((CharSequence) null);
            }
            vh.view.setContentDescription((CharSequence) null);
            return;
        }
        androidx.recyclerview.widget.ThrowHelpers.throwClassCast();
    }

    @Override
    public final Presenter.ViewHolder onCreateViewHolder(final ViewGroup parent) {
        final View inflate = LayoutInflater.from(parent.getContext()).inflate(this.a, parent, false);
        final RowHeaderPresenter.ViewHolder viewHolder = new RowHeaderPresenter.ViewHolder(inflate);
        // Either view may be absent from the layout, which is why later code checks both for null.
        viewHolder.mTitleView = (RowHeaderView)inflate.findViewById(R.id.row_header);
        viewHolder.mDescriptionView = (TextView)inflate.findViewById(R.id.row_header_description);
        final TextView c = viewHolder.mTitleView;
        if (c != null) {
            c.getCurrentTextColor();
        }
        // With base and pbase both 1, the fraction is returned as stored. It must be read before
        // setSelectLevel below, which uses it.
        viewHolder.mUnselectAlpha = inflate.getResources().getFraction(R.fraction.lb_browse_header_unselect_alpha, 1, 1);
        if (this.b) {
            this.setSelectLevel(viewHolder, 0.0f);
        }
        return viewHolder;
    }

    @Override
    public final void onUnbindViewHolder(final Presenter.ViewHolder presenterViewHolder) {
        final RowHeaderPresenter.ViewHolder viewHolder = (RowHeaderPresenter.ViewHolder)presenterViewHolder;
        if (viewHolder.mTitleView != null) {
            viewHolder.mTitleView.setText((CharSequence)null);
        }
        if (viewHolder.mDescriptionView != null) {
            viewHolder.mDescriptionView.setText((CharSequence)null);
        }
        if (this.b) {
            this.setSelectLevel(viewHolder, 0.0f);
        }
    }
}
