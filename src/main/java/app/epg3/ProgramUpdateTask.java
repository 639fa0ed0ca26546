/*
 * Runs one step of a program update that is guarded by a generation number. It acts only while the
 * fragment's requestCounter still equals the generation captured at creation, so a task left over
 * from an older request does nothing. When the numbers match, it applies the match to the
 * fragment's view model. It then posts a RunnableHandler carrying the same window, offset, step,
 * flags, context and payload to the fragment's main handler.
 */
package app.epg3;

import android.content.Context;

import app.ui.MediaItem2;

import com.albevo.wave_iptv.MyWaveFragment;

public final class ProgramUpdateTask implements Runnable
{
	public final MyWaveFragment fragment;
	public final long expectedGeneration;
	public final MediaItem2 request;
	public final Object payload;
	public final long startMillis;
	public final long endMillis;
	public final long offsetMillis;
	public final long stepMillis;
	public final int flags;
	public final Context appContext;

	public ProgramUpdateTask(
			MyWaveFragment fragment,
			long expectedGeneration,
			MediaItem2 request,
			Object payload,
			long startMillis,
			long endMillis,
			long offsetMillis,
			long stepMillis,
			int flags,
			Context appContext
	){
			this.fragment = fragment;
			this.expectedGeneration = expectedGeneration;
			this.request = request;
			this.payload = payload;
			this.startMillis = startMillis;
			this.endMillis = endMillis;
			this.offsetMillis = offsetMillis;
			this.stepMillis = stepMillis;
			this.flags = flags;
			this.appContext = appContext;

	}

	@Override
	public final void run()
	{
		MyWaveFragment fv = fragment;
		long expected = expectedGeneration;
		// Skip if a newer request has been started meanwhile
		if (expected == fv.requestCounter)
		{
			try
			{
				// A RuntimeException from applyMatch is swallowed so the follow-up is still
				// posted.
				fv.viewModel.applyMatch(request, payload, startMillis, endMillis);
			}
			catch (RuntimeException ignored)
			{
			}
			RunnableHandler followUp = new RunnableHandler(fv, offsetMillis, expected, startMillis, stepMillis, flags, endMillis, appContext, payload);
			fv.mainHandler.post(followUp);
		}
	}
}
