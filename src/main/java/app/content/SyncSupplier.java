/*
 * Deferred call to ContentRecommender.loadRelatedOnBackground with stored arguments, for use
 * wherever a Supplier is expected.
 */
package app.content;

import app.ui.ContentType;

import java.util.function.Supplier;

public final class SyncSupplier implements Supplier {

	public final int mode;
	public final ContentRecommender repository;
	public final ContentType source;
	public final String key;
	public final long fromTime;
	public final long toTime;
	public final String extra;

	public SyncSupplier(ContentRecommender holder, ContentType label, String sink, long cacheTtl, long contentTtl, String epgBaseUrl, int mode) {
		this.mode = mode;
		repository = holder;
		source = label;
		key = sink;
		fromTime = cacheTtl;
		toTime = contentTtl;
		extra = epgBaseUrl;
	}

	@Override
	public final Object get() {
		int mode = this.mode;
		String epgBaseUrl = extra;
		// Mode 0 passes false as the last argument; every other mode passes true.
		switch (mode) {
			case 0:
				return repository.loadRelatedOnBackground(source, key, fromTime, toTime, epgBaseUrl, false);
			default:
				return repository.loadRelatedOnBackground(source, key, fromTime, toTime, epgBaseUrl, true);
		}
	}
}
