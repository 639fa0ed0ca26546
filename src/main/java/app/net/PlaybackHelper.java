/*
 * Builds the player's media source and data source factories and classifies request URIs as
 * timeshift. Every factory method funnels into createDataSourceFactory, which layers stream
 * routing over a primary HTTP stack and a separately configured fallback HTTP stack.
 * FallbackDataSource calls isTimeshiftUri to decide which of those two stacks opens a request.
 */
package app.net;

import android.content.Context;

import androidx.leanback.widget.GeneralHelpers;
import androidx.media3.datasource.DataSpec;
import androidx.media3.datasource.DefaultDataSource;
import androidx.media3.datasource.DefaultHttpDataSource;
import androidx.media3.datasource.okhttp.OkHttpDataSource;
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory;

import app.content.PlaylistServerUrls;
import okhttp3.ConnectionPool;

import com.google.protobuf.ThrowHelper;

import dns.DnsResolver;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import app.core.ChannelBridge;

public abstract class PlaybackHelper {
	/**
	 * Both media source factories share the same data source chain and use LiveRetryPolicy for
	 * load errors; they differ only in the factory class.
	 */
	public static CaptionMediaSourceFactory createMediaSourceFactory(Context context) {
		CaptionMediaSourceFactory factory = new CaptionMediaSourceFactory(createHttpDataSourceFactory(context));
		factory.setLoadErrorHandlingPolicy(new LiveRetryPolicy());
		return factory;
	}
	
	public static StalkerDataSourceFactory createHttpDataSourceFactory(Context context) {
		Context appCtx = context.getApplicationContext();
		if (appCtx != null) {
			context = appCtx;
		}
		
		// Redirects across http and https are followed, and a POST stays a POST on a 302. Connect
		// and read timeouts are 3.5 s and 20 s, matching the OkHttp clients below.
		DefaultHttpDataSource.Factory httpFactory = (new DefaultHttpDataSource.Factory()).setAllowCrossProtocolRedirects(true).setKeepPostFor302Redirects(true).setConnectTimeoutMs(3500).setReadTimeoutMs(20000).setUserAgent(ChannelBridge.getInstance(context).getUserAgent());
		return createDataSourceFactory(context, httpFactory);
	}
	
	public static DefaultMediaSourceFactory createDefaultMediaSourceFactory(Context context) {
		DefaultMediaSourceFactory factory = new DefaultMediaSourceFactory(createHttpDataSourceFactory(context));
		factory.setLoadErrorHandlingPolicy(new LiveRetryPolicy());
		return factory;
	}
	
	public static StalkerDataSourceFactory createDataSourceFactory(Context context, DefaultHttpDataSource.Factory httpDataSourceFactory) {
		if (httpDataSourceFactory != null) {
			Context appCtx = context.getApplicationContext();
			if (appCtx != null) {
				context = appCtx;
			}
			
			// When checkAppOpPermissionDnsCustom(context) is true, the primary path uses an OkHttp client with
			// DnsResolver, and the HTTP factory passed in is not used.
			boolean dnsCustom = GeneralHelpers.Companion.checkAppOpPermissionDnsCustom(context);
			TimeUnit ms = TimeUnit.MILLISECONDS;
			DefaultDataSource.Factory defaultFactory;
			if (dnsCustom) {
				OkHttpClient.Builder builder = new OkHttpClient.Builder();
				DnsResolver dns = DnsResolver.INSTANCE;
				builder.dns(dns);
				builder.followRedirects(true);
				builder.followSslRedirects(true);
				builder.connectTimeout(3500L, ms);
				builder.readTimeout(20000L, ms);
				builder.retryOnConnectionFailure(true);
				OkHttpClient client = builder.build();
				OkHttpDataSource.Factory okHttpFactory = (new OkHttpDataSource.Factory(client)).setUserAgent(ChannelBridge.getInstance(context).getUserAgent());
				defaultFactory = new DefaultDataSource.Factory(context, okHttpFactory);
			} else {
				defaultFactory = new DefaultDataSource.Factory(context, httpDataSourceFactory);
			}
			
			// The fallback OkHttp client always uses DnsResolver, whatever the custom DNS check
			// above returned.
			OkHttpClient.Builder builder = new OkHttpClient.Builder();
			DnsResolver dns = DnsResolver.INSTANCE;
			builder.dns(dns);
			builder.followRedirects(true);
			builder.followSslRedirects(true);
			builder.connectTimeout(3500L, ms);
			builder.readTimeout(20000L, ms);
			TimeUnit ns = TimeUnit.NANOSECONDS;
			// A pool that keeps zero idle connections with a 1 ns keep-alive stops connections
			// from being reused, so each fallback request opens a fresh connection. This matches
			// the Connection: close header that FallbackDataSource sends.
			ConnectionPool pool = new ConnectionPool(0, 1L, ns);
			builder.connectionPool(pool);
			builder.retryOnConnectionFailure(true);
			OkHttpClient client = builder.build();
			OkHttpDataSource.Factory okHttpFactory = (new OkHttpDataSource.Factory(client)).setUserAgent(ChannelBridge.getInstance(context).getUserAgent());
			FallbackDataSourceFactory fallbackFactory = new FallbackDataSourceFactory(defaultFactory, okHttpFactory);
			Context appCtx2 = context.getApplicationContext();
			if (appCtx2 != null) {
				context = appCtx2;
			}
			
			// Final chain: StalkerDataSourceFactory wraps ServerFailoverDataSourceFactory, which wraps
			// FallbackDataSourceFactory.
			PlaylistServerUrls serverUrls = new PlaylistServerUrls(context);
			ServerFailoverDataSourceFactory routingFactory = new ServerFailoverDataSourceFactory(fallbackFactory, serverUrls);
			return new StalkerDataSourceFactory(context, routingFactory);
		} else {
			ThrowHelper.throwIllegalArgument("Context and HTTP factory must not be null");
			return null;
		}
	}
	
	/**
	 * Returns true only for http or https URIs that look like catchup or timeshift streams rather
	 * than HLS or DASH. Any ".m3u8" in the URL, a path ending in ".mpd" before the query or
	 * fragment, or an output=m3u8 or output=hls parameter rules a URI out. Otherwise one of
	 * "/timeshift/", "timeshift.php", "catchup" or "replay" must appear anywhere in the URL,
	 * case-insensitively.
	 */
	public static boolean isTimeshiftUri(DataSpec dataSpec) {
		if (dataSpec != null && dataSpec.uri != null) {
			String scheme = dataSpec.uri.getScheme();
			if (!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)) {
				return false;
			} else {
				String originalUrl = dataSpec.uri.toString();
				String url = originalUrl.toLowerCase(Locale.US);
				if (url.contains(".m3u8")) {
					return false;
				} else {
					String normalized = url.trim().toLowerCase(Locale.US);
					int queryIndex = normalized.indexOf('?');
					int endIndex = normalized.length();
					if (queryIndex >= 0) {
						endIndex = Math.min(endIndex, queryIndex);
					}
					
					int hashIndex = normalized.indexOf('#');
					if (hashIndex >= 0) {
						endIndex = Math.min(endIndex, hashIndex);
					}
					
					String pathBeforeQuery = normalized.substring(0, endIndex);
					return !pathBeforeQuery.endsWith(".mpd") && !url.contains("output=m3u8") && !url.contains("output=hls") && (url.contains("/timeshift/") || url.contains("timeshift.php") || url.contains("catchup") || url.contains("replay"));
				}
			}
		} else {
			return false;
		}
	}
}
