/*
 * Keeps a ListView's rows styled by re-running DialogStyler.styleListRows whenever the list
 * scrolls, lays out or is reattached. Attach and detach callbacks drive bindListeners and
 * unbindListeners. These add or remove scroll and global-layout listeners on the view's current
 * ViewTreeObserver, and a data-set observer on its current adapter. Every trigger goes through
 * scheduleUpdate. run re-checks both bindings before styling, so a swapped adapter or tree
 * observer is picked up on the next frame. The list is held through a weak reference, so the
 * watcher does not keep it from being garbage collected.
 */
package app.playback;

import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.lang.ref.WeakReference;

import app.core.NavigatorAppearance;
import observers.DispatchDataSetObserver;

public final class ListViewScrollWatcher implements
		ViewTreeObserver.OnScrollChangedListener,
		ViewTreeObserver.OnGlobalLayoutListener,
		View.OnAttachStateChangeListener,
		Runnable
{
	public final WeakReference listViewRef;
	/**
	 * Registered on whichever adapter is current, and unregistered from the old adapter before a
	 * new one is taken, so it is attached to at most one adapter at a time.
	 */
	public final DispatchDataSetObserver dataSetObserver = new DispatchDataSetObserver(this, 3);
	/**
	 * The tree observer the listeners are currently added to, or null when unbound.
	 */
	public ViewTreeObserver treeObserver;
	public ListAdapter adapter;
	/**
	 * True while a run is posted but has not yet executed.
	 */
	public boolean updateScheduled;
	
	public ListViewScrollWatcher(ListView listView)
	{
		listViewRef = new WeakReference(listView);
		listView.addOnAttachStateChangeListener(this);
	}
	
	@Override
	public void onViewAttachedToWindow(View view)
	{
		bindListeners();
	}
	
	@Override
	public void onViewDetachedFromWindow(View view)
	{
		unbindListeners();
	}
	
	@Override
	public void onGlobalLayout()
	{
		scheduleUpdate();
	}
	
	@Override
	public void onScrollChanged()
	{
		scheduleUpdate();
	}
	
	public void bindListeners()
	{
		final ListView listView = (ListView) listViewRef.get();
		if(listView == null || !listView.isAttachedToWindow())
		{
			unbindListeners();
			return;
		}
		
		final ViewTreeObserver newObserver = listView.getViewTreeObserver();
		// A view's ViewTreeObserver instance can change across attach, so identity is compared.
		// isAlive is checked first because adding to or removing from a dead observer throws.
		if(treeObserver != newObserver)
		{
			final ViewTreeObserver oldObserver = treeObserver;
			treeObserver = null;
			if(oldObserver != null && oldObserver.isAlive())
			{
				oldObserver.removeOnScrollChangedListener(this);
				oldObserver.removeOnGlobalLayoutListener(this);
			}
			if(newObserver != null && newObserver.isAlive())
			{
				treeObserver = newObserver;
				newObserver.addOnScrollChangedListener(this);
				newObserver.addOnGlobalLayoutListener(this);
			}
		}
		
		final ListAdapter newAdapter = listView.getAdapter();
		if(adapter != newAdapter)
		{
			if(adapter != null)
			{
				adapter.unregisterDataSetObserver(dataSetObserver);
			}
			adapter = newAdapter;
			if(adapter != null)
			{
				adapter.registerDataSetObserver(dataSetObserver);
			}
		}
		
		scheduleUpdate();
	}
	
	public void unbindListeners()
	{
		final ListView listView = (ListView) listViewRef.get();
		if(listView != null)
		{
			// Dropping any pending run and clearing the flag lets scheduleUpdate post again after
			// a later reattach.
			listView.removeCallbacks(this);
		}
		updateScheduled = false;
		
		final ViewTreeObserver oldObserver = treeObserver;
		treeObserver = null;
		if(oldObserver != null && oldObserver.isAlive())
		{
			oldObserver.removeOnScrollChangedListener(this);
			oldObserver.removeOnGlobalLayoutListener(this);
		}
		
		if(adapter != null)
		{
			adapter.unregisterDataSetObserver(dataSetObserver);
			adapter = null;
		}
	}
	
	// Coalesces repeated triggers into a single run on the next animation frame.
	public void scheduleUpdate()
	{
		final ListView listView = (ListView) listViewRef.get();
		if(listView == null || !listView.isAttachedToWindow() || updateScheduled)
		{
			return;
		}
		updateScheduled = true;
		listView.postOnAnimation(this);
	}
	
	@Override
	public void run()
	{
		updateScheduled = false;
		final ListView listView = (ListView) listViewRef.get();
		if(listView == null || !listView.isAttachedToWindow())
		{
			unbindListeners();
			return;
		}
		
		final ViewTreeObserver newObserver = listView.getViewTreeObserver();
		if(treeObserver != newObserver)
		{
			final ViewTreeObserver oldObserver = treeObserver;
			treeObserver = null;
			if(oldObserver != null && oldObserver.isAlive())
			{
				oldObserver.removeOnScrollChangedListener(this);
				oldObserver.removeOnGlobalLayoutListener(this);
			}
			if(newObserver != null && newObserver.isAlive())
			{
				treeObserver = newObserver;
				newObserver.addOnScrollChangedListener(this);
				newObserver.addOnGlobalLayoutListener(this);
			}
		}
		
		final ListAdapter newAdapter = listView.getAdapter();
		if(adapter != newAdapter)
		{
			if(adapter != null)
			{
				adapter.unregisterDataSetObserver(dataSetObserver);
			}
			adapter = newAdapter;
			if(adapter != null)
			{
				adapter.registerDataSetObserver(dataSetObserver);
			}
		}
		
		// Rows are styled with the appearance signature read from the list's context on each run.
		DialogStyler.styleListRows(listView, NavigatorAppearance.getAppearanceSignature(listView.getContext()));
	}
}
