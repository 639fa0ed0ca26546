/*
 * Creates a FallbackDataSource from a new pair of delegate sources on each call. The
 * DefaultDataSource factory supplies the primary source and the OkHttp factory supplies the
 * fallback.
 */
package app.net;

import androidx.media3.datasource.DataSource;
import androidx.media3.datasource.DefaultDataSource;
import androidx.media3.datasource.okhttp.OkHttpDataSource;

public final class FallbackDataSourceFactory implements DataSource.Factory {
	public final DefaultDataSource.Factory defaultFactory;
	public final DataSource.Factory okHttpFactory;
	
	public FallbackDataSourceFactory(DefaultDataSource.Factory primaryFactory, OkHttpDataSource.Factory fallbackFactory) {
		this.defaultFactory = primaryFactory;
		this.okHttpFactory = fallbackFactory;
	}
	
	@Override
	public final DataSource createDataSource() {
		return new FallbackDataSource(this.defaultFactory.createDataSource(), this.okHttpFactory.createDataSource());
	}
}
