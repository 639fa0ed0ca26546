/*
 * Runnable posted to adjust a container view after its text has been laid out. Kind 0 caps the
 * container's height using the text's measured height. Any other kind marks the text view
 * selected, but only while the container is visible.
 */
package app.playback;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public final class DeferredViewAction implements Runnable
{
	public final int kind;
	public final View view;
	public final TextView textView;
	
	public DeferredViewAction(View view, TextView textView, int kind)
	{
		this.kind = kind;
		this.view = view;
		this.textView = textView;
	}
	
	@Override
	public void run()
	{
		switch(kind)
		{
			case 0:
				
				
				View view = this.view;
				View textView = this.textView;
				
				{
					// The threshold is in dp and is converted to pixels by screen density, so 190
					// dp becomes 380 px at density 2.0.
					final float thresholdDp = 190;
					try
					{
						final int threshold = Math.round(thresholdDp * view.getResources().getDisplayMetrics().density);
						
						int measuredHeight = textView.getHeight();
						// A text view that has not been laid out yet reports height 0. If its
						// width is known, it is measured at that exact width with unbounded height
						// to get the height its content needs.
						if(measuredHeight <= 0 && textView.getWidth() > 0)
						{
							final int widthSpec = View.MeasureSpec.makeMeasureSpec(textView.getWidth(), View.MeasureSpec.EXACTLY);
							final int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
							textView.measure(widthSpec, heightSpec);
							measuredHeight = textView.getMeasuredHeight();
						}
						
						// Short text wraps its content; taller text is capped at the threshold height.
						final int targetHeight = measuredHeight <= threshold ? ViewGroup.LayoutParams.WRAP_CONTENT : threshold;
						// With a 380 px threshold, 300 px of text leaves the container wrapping
						// and 500 px caps it at 380. Layout params are reassigned only when the
						// height actually changes.
						final ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
						if(layoutParams != null && layoutParams.height != targetHeight)
						{
							layoutParams.height = targetHeight;
							view.setLayoutParams(layoutParams);
						}
					}
					catch(RuntimeException ignored)
					{
						// Any runtime failure while measuring falls back to the fixed threshold
						// height.
						final int fallbackHeight = Math.round(thresholdDp * view.getResources().getDisplayMetrics().density);
						final ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
						if(layoutParams != null && layoutParams.height != fallbackHeight)
						{
							layoutParams.height = fallbackHeight;
							view.setLayoutParams(layoutParams);
						}
					}
				}
				
				
				break;
			default:
				if(this.view.getVisibility() == View.VISIBLE)
				{
					this.textView.setSelected(true);
				}
				break;
		}
	}
}
