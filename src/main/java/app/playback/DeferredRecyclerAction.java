/*
 * Runnable that refreshes a RecyclerView's two scroll-arrow views when it runs. It passes the list
 * and both arrow views to PlayerViewHelper.updateScrollArrows, and every kind value makes that
 * same call.
 */
package app.playback;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class DeferredRecyclerAction implements Runnable
{
	public final int kind;
	public final RecyclerView recyclerView;
	public final View view;
	public final View view2;
	
	public DeferredRecyclerAction(PlayerViewHelper helper, RecyclerView recyclerView, View view, View view2, int kind)
	{
		this.kind = kind;
		this.recyclerView = recyclerView;
		this.view = view;
		this.view2 = view2;
	}
	
	@Override
	public void run()
	{
		switch(kind)
		{
			case 0:
				
				
				PlayerViewHelper.updateScrollArrows(this.recyclerView, this.view, this.view2);
				break;
			default:
				PlayerViewHelper.updateScrollArrows(this.recyclerView, this.view, this.view2);
				break;
		}
	}
}
