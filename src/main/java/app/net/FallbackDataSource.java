/*
 * Opens each request through one of two delegate sources chosen by PlaybackHelper.isTimeshiftUri,
 * and sends later read, getUri, getResponseHeaders and close calls to the source that open picked.
 * Timeshift-style HTTP requests get extra headers and go to the fallback source first. They switch
 * to the primary source only when that open fails with a ProtocolException somewhere in its cause
 * chain. Every other request goes straight to the primary source.
 */
package app.net;

import android.net.Uri;

import androidx.media3.datasource.DataSource;
import androidx.media3.datasource.DataSpec;
import androidx.media3.datasource.TransferListener;

import java.io.IOException;
import java.net.ProtocolException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class FallbackDataSource implements DataSource {
	public final DataSource primarySource;
	public final DataSource fallbackSource;
	/**
	 * Set by open and cleared by close; while it is null, read returns -1 and getUri and
	 * getResponseHeaders return null and an empty map.
	 */
	public DataSource currentSource;
	
	public FallbackDataSource(DataSource primarySource, DataSource fallbackSource) {
		this.primarySource = primarySource;
		this.fallbackSource = fallbackSource;
	}
	
	@Override
	public final void addTransferListener(TransferListener transferListener) {
		// Both delegates get the listener, because open may use either of them.
		primarySource.addTransferListener(transferListener);
		fallbackSource.addTransferListener(transferListener);
	}
	
	@Override
	public final void close() throws IOException {
		if (this.currentSource != null) {
			try {
				this.currentSource.close();
			} finally {
				// Cleared in finally so that a failing close still leaves no current source.
				this.currentSource = null;
			}
		}
	}
	
	@Override
	public final Map getResponseHeaders() {
		return this.currentSource != null ? this.currentSource.getResponseHeaders() : Collections.emptyMap();
	}
	
	@Override
	public final Uri getUri() {
		return this.currentSource != null ? this.currentSource.getUri() : null;
	}
	
	@Override
	public final long open(DataSpec dataSpec) throws IOException {
		DataSpec modifiedSpec = dataSpec;
		if (PlaybackHelper.isTimeshiftUri(dataSpec)) {
			HashMap headers = new HashMap(2);
			headers.put("Connection", "close");
			// Range bytes=0- is added only for a request that starts at position 0 with unbounded
			// length (-1) and carries no range header in any letter case.
			if (PlaybackHelper.isTimeshiftUri(dataSpec) && dataSpec.position == 0L && dataSpec.length == -1L) {
				boolean hasRange = false;
				Iterator it = dataSpec.httpRequestHeaders.keySet().iterator();
				
				while (it.hasNext()) {
					String key = (String) it.next();
					if ("range".equalsIgnoreCase(key)) {
						hasRange = true;
						break;
					}
				}
				
				if (!hasRange) {
					headers.put("Range", "bytes=0-");
				}
			}
			
			if (!headers.isEmpty()) {
				modifiedSpec = dataSpec.withAdditionalHeaders(headers);
			}
		}
		
		if (!PlaybackHelper.isTimeshiftUri(modifiedSpec)) {
			this.currentSource = this.primarySource;
			return this.primarySource.open(modifiedSpec);
		} else {
			this.currentSource = this.fallbackSource;
			
			try {
				return this.fallbackSource.open(modifiedSpec);
			} catch (IOException e) {
				// Only a ProtocolException somewhere in the cause chain switches to the primary source
				Throwable t = e;
				
				do {
					if (t == null) {
						throw e;
					}
					
					if (t instanceof ProtocolException) {
						break;
					}
					
					Throwable next = t.getCause();
					if (next == t) {
						throw e;
					}
					
					t = next;
				} while (true);
				
				// Close errors from the failed fallback are ignored so that the retry on the
				// primary source still happens.
				try {
					this.currentSource.close();
				} catch (IOException ignored) {
				}
				
				this.currentSource = this.primarySource;
				return this.primarySource.open(modifiedSpec);
			}
		}
	}
	
	@Override
	public final int read(byte[] buffer, int offset, int length) throws IOException {
		return this.currentSource != null ? this.currentSource.read(buffer, offset, length) : -1;
	}
}
