/*
 * Opens URL streams through two stacks: HttpURLConnection with redirects followed by hand, and
 * OkHttpClient clients derived from one shared client built when the object initializes. Each path
 * walks USER_AGENTS from a starting index and moves to the next agent only when a response is 461
 * and another agent remains. A 461 that cannot rotate becomes PlayerUnavailableException, and
 * other 4xx/5xx responses become ErrorStatusException. A FetchRetryState, when one is given, is
 * shared with the helpers: it carries the agent index between attempts and supplies the remaining
 * time budget that caps timeouts. Callers own the returned streams and connections and must close
 * them.
 */
package app.core

import androidx.leanback.widget.GeneralHelpers
import app.epg3.ThrowHelper
import app.ratings.WrappedInputStream
import com.google.protobuf.FetchRetryState
import com.albevo.wave_iptv.MyApplication
import dns.DnsResolver
import okhttp3.OkHttpClient
import okhttp3.Response
import okhttp3.Protocol
import okhttp3.Request
import java.io.IOException
import java.io.InputStream
import java.io.PushbackInputStream
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLConnection
import java.util.Arrays
import java.util.Collections
import java.util.Locale
import java.util.concurrent.TimeUnit.MILLISECONDS
import java.util.zip.GZIPInputStream
import kotlin.math.max
import kotlin.math.min

/**
 * HTTP fetching with User-Agent rotation on HTTP 461 responses, manual redirect handling and
 * gzip decoding. Requests go either through HttpURLConnection or through clients derived from
 * the shared [OkHttpClient].
 */
object HttpFetcher {
  /**
   * Order matters: a list index is stored in retry.userAgentIndex and each 461 moves one agent forward. With
   * two agents, a 461 on the first tries the second, and a 461 on the second is final.
   */
  @JvmField
  val USER_AGENTS: List<String> = Collections.unmodifiableList(
    Arrays.asList(
      "Mozilla/5.0 (Android; Mobile; rv:13.0) Gecko/13.0 Firefox/13.0",
      "Mozilla/5.0 (Linux; Android 14; Pixel 8 Pro Build/UQ1A.240205.002) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/125.0.6422.147 Mobile Safari/537.36",
    ),
  )

  // Protocols offered by the shared client.
  @JvmField
  val PROTOCOLS: List<Protocol> = Collections.unmodifiableList(Arrays.asList(Protocol.HTTP_2, Protocol.HTTP_1_1))

  /**
   * Assigned once, in the init block below. The init block reads PROTOCOLS, so it must stay after
   * that declaration, because object initializers run in source order. Every fetch derives its own
   * client from this one with newBuilder, so all of them share its DNS resolver, protocols and
   * redirect setting.
   */
  lateinit var HTTP_CLIENT: OkHttpClient
  private set

  /**
   * Opens a stream through HttpURLConnection and, for HTTP(S) URLs whose failure is neither an
   * HTTP status error nor a legal block, retries once through the OkHttpClient stack.
   */
  @JvmStatic
  @Throws(IOException::class)
  fun openLegacyStream(
    connectTimeoutMs: Int,
    readTimeoutMs: Int,
    url: String,
  ): InputStream {
    // When the app-op check returns true, the HttpURLConnection stack is bypassed entirely.
    var debugLoggingEnabled = false
    try {
      debugLoggingEnabled = GeneralHelpers.checkAppOpPermissionDnsCustom(MyApplication.appContext())
    } catch (ignored: RuntimeException) {
      // Keep the default when the check fails.
    }
    if (debugLoggingEnabled) {
      // Skip HttpURLConnection and go straight to the OkHttpClient stack.
      return fetchViaClient(
        url,
        connectTimeoutMs,
        readTimeoutMs,
        acceptGzip = true,
        primaryError = null,
        syncDao = null,
        retry = null,
      )
    }
    // Parsed outside the try, so a malformed URL throws MalformedURLException straight to the
    // caller and never reaches the fallback.
    val parsed = URL(url)
    return try {
      // No retry state is passed, so no budget caps the timeouts, and an XMLTV URL takes the fast
      // path.
      val connection = openRedirectingConnection(parsed, connectTimeoutMs, readTimeoutMs, true, null, null)
      // The response's Content-Encoding decides whether the stream is gunzipped. A failure while
      // opening the body stream also lands in the catch below.
      decodeContentEncoding(connection!!, connection.inputStream)
    } catch (httpUrlError: IOException) {
      val protocol = parsed.protocol
      // Only HTTP(S) can be retried through OkHttpClient. A failing file: or other-scheme URL
      // rethrows the original error.
      val supportsFallback = protocol.equals("http", ignoreCase = true) ||
        protocol.equals("https", ignoreCase = true)
      if (!supportsFallback) {
        throw httpUrlError
      }
      // Surface upstream 4xx/5xx responses immediately.
      if (httpUrlError is ErrorStatusException) {
        throw httpUrlError
      }
      if (hasLegalBlockCause(httpUrlError)) {
        // Legal blocks must short-circuit immediately.
        throw httpUrlError
      }
      ServerUrls.maskSecrets(url)
      // The original error is not rethrown. A short IOException naming its class is attached as
      // suppressed to a status or empty-body failure from this attempt.
      fetchViaClient(
        url,
        connectTimeoutMs,
        readTimeoutMs,
        acceptGzip = true,
        primaryError = IOException("Legacy HTTP stack failed (${httpUrlError::class.java.simpleName})"),
        syncDao = null,
        retry = null,
      )
    }
  }

  /**
   * Opens a stream under the retry budget of [FetchRetryState]. HttpURLConnection is tried first; when it
   * fails with a plain I/O error on an HTTP(S) URL, later attempts use the OkHttpClient stack.
   * HTTP status errors are retried while the budget allows it.
   */
  @JvmStatic
  @Throws(IOException::class)
  fun openWithRetry(
    url: String,
    initialConnectTimeoutMs: Int,
    initialReadTimeoutMs: Int,
    gzip: Boolean,
    syncDao: SyncDaoImpl?,
  ): InputStream? {
    // One retry state per call. Its userAgentIndex is read and advanced by the helpers, so a later
    // attempt starts from the agent that earlier attempts reached.
    val retry = FetchRetryState(url, syncDao)
    val parsed = URL(url)
    var debugLoggingEnabled = false
    try {
      debugLoggingEnabled = GeneralHelpers.checkAppOpPermissionDnsCustom(MyApplication.appContext())
    } catch (ignored: RuntimeException) {
      // Keep the default when the check fails.
    }
    // Unlike lastHttpError, this survives across loop passes. A socket error from one pass is
    // therefore handed to the OkHttpClient attempt in the next pass as primaryError.
    var lastSocketError: IOException? = null
    while (true) {
      retry.throwIfCancelled()
      if (!retry.canAttempt()) {
        break
      }
      retry.attempts += 1
      val nextTimeout = retry.remainingTimeoutMs()
      // The smaller of the caller value and retry.remainingTimeoutMs() is used; e.g. 30000 and 10000 give 10000.
      val effectiveConnectTimeout = minOf(initialConnectTimeoutMs, nextTimeout)
      val effectiveReadTimeout = minOf(initialReadTimeoutMs, nextTimeout)
      var lastHttpError: ErrorStatusException? = null
      // This branch passes the caller's timeouts. fetchViaClient applies the budget itself,
      // through the write timeout and the per-call timeout.
      if (debugLoggingEnabled) {
        try {
          return fetchViaClient(
            url,
            initialConnectTimeoutMs,
            initialReadTimeoutMs,
            gzip,
            lastSocketError,
            syncDao,
            retry,
          )
        } catch (httpError: ErrorStatusException) {
          lastHttpError = httpError
        } catch (socketError: IOException) {
          lastSocketError = socketError
        }
      } else {
        try {
          val connection = openRedirectingConnection(
            parsed,
            effectiveConnectTimeout,
            effectiveReadTimeout,
            gzip,
            syncDao,
            retry,
          )
          // Once the response code is known, the read timeout used for reading the body goes back
          // to the caller's value instead of the budget-capped one.
          connection!!.readTimeout = initialReadTimeoutMs
          try {
            return decodeContentEncoding(connection, connection.getInputStream())
          } catch (streamError: IOException) {
            // The connection is released before the error reaches the retry logic, so a failed
            // pass does not keep its connection.
            if (connection is HttpURLConnection) {
              connection.disconnect()
            }
            throw streamError
          }
        } catch (httpError: ErrorStatusException) {
          // PlayerUnavailableException is a subtype of ErrorStatusException, since
          // buildHttpException returns it as one. A 461 that cannot rotate is therefore also
          // handed to awaitRetry here.
          lastHttpError = httpError
        } catch (socketError: IOException) {
          lastSocketError = socketError
        }
      }
      val httpError = lastHttpError
      if (httpError != null) {
        // When awaitRetry returns false, the status error is thrown unchanged.
        if (!retry.awaitRetry(httpError)) {
          throw httpError
        }
        // continue so we reattempt with the new timeout budget.
      } else {
        retry.throwIfCancelled()
        // Non-null here, because a pass that neither returned nor recorded a status error has just
        // caught an IOException.
        val socketError = lastSocketError!!
        if (!debugLoggingEnabled) {
          val protocol = parsed.protocol
          val isHttp = protocol.equals("http", ignoreCase = true) || protocol.equals("https", ignoreCase = true)
          // The switch to the OkHttpClient stack happens once. With the flag set, this block is
          // skipped and later socket failures are thrown. The replaced error becomes primaryError
          // on the next attempt.
          if (isHttp && !hasLegalBlockCause(socketError) && socketError !is ErrorStatusException && retry.canAttempt()) {
            lastSocketError = IOException("Legacy HTTP stack failed (${socketError::class.java.simpleName})")
            ServerUrls.maskSecrets(url)
            // Later attempts use the OkHttpClient stack.
            debugLoggingEnabled = true
            continue
          }
        }
        // Reached for non-HTTP(S) URLs, legal-block causes, an exhausted attempt budget, or any
        // socket failure once the OkHttpClient stack is in use.
        throw socketError
      }
    }
    // Reached only when retry.canAttempt() is false at the loop head.
    com.google.protobuf.ThrowHelper.throwIomError("EPG HTTP retry budget exhausted")
    return null
  }

  /**
   * Fetches an EPG payload through the OkHttpClient stack, retrying HTTP status errors while the
   * retry budget allows it.
   */
  @JvmStatic
  @Throws(IOException::class)
  fun fetchEpgBody(
    url: String,
    initialConnectTimeoutMs: Int,
    initialReadTimeoutMs: Int,
    gzip: Boolean,
    syncDao: SyncDaoImpl?,
  ): WrappedInputStream? {
    // Unlike openWithRetry, only status errors are retried here. Any other IOException from
    // fetchOnce propagates at once.
    val retry = FetchRetryState(url, syncDao)
    while (true) {
      retry.throwIfCancelled()
      if (!retry.canAttempt()) {
        break
      }
      retry.attempts += 1
      try {
        return fetchOnce(
          url,
          initialConnectTimeoutMs,
          initialReadTimeoutMs,
          gzip,
          syncDao,
          retry,
        )
      } catch (httpError: ErrorStatusException) {
        if (!retry.awaitRetry(httpError)) {
          throw httpError
        }
      }
    }
    com.google.protobuf.ThrowHelper.throwIomError("EPG HTTP retry budget exhausted")
    return null
  }

  /**
   * Single pass of an EPG download. Walks the user-agent rotation from the index kept in [retry]
   * and moves on to the next agent when [shouldRetry] reports a legal block. A successful response
   * with a body has its first byte peeked before it is returned.
   */
  @JvmStatic
  fun fetchOnce(
    url: String,
    connectTimeoutMs: Int,
    readTimeoutMs: Int,
    acceptGzip: Boolean,
    syncDao: SyncDaoImpl?,
    retry: FetchRetryState,
  ): WrappedInputStream? {
    // The budget remaining at entry becomes the write timeout of the derived client. Each request
    // below also gets its own call timeout from the budget left at that moment.
    val effectiveTimeout = retry.remainingTimeoutMs()
    val unit = MILLISECONDS
    val builder = HTTP_CLIENT.newBuilder()
    builder.connectTimeout(connectTimeoutMs.toLong(), unit)
    builder.readTimeout(readTimeoutMs.toLong(), unit)
    builder.writeTimeout(effectiveTimeout.toLong(), unit)
    builder.retryOnConnectionFailure(true)
    val client = builder.build()
    var response: Response? = null
    // Starts from the agent that the retry state reached on earlier attempts, e.g. 1 after a
    // previous 461 on agent 0.
    var userAgentIndex = retry.userAgentIndex
    val userAgents = USER_AGENTS
    while (true) {
      // True only when retry.userAgentIndex already pointed past the list on entry. The index
      // below advances only after shouldRetry has confirmed that another agent exists.
      if (userAgentIndex >= userAgents.size) {
        response = null
        break
      }
      val builder2 = Request.Builder()
      builder2.url(url)
      builder2.header("User-Agent", userAgents[userAgentIndex])
      // Asking for gzip explicitly means OkHttp does not decompress transparently, so a gzip body
      // reaches the caller still encoded.
      builder2.header("Accept-Encoding", if (acceptGzip) "gzip" else "identity")
      val request = builder2.build()
      val call = client.newCall(request)
      val perAttemptTimeout = retry.remainingTimeoutMs()
      val callTimeout = call.timeout()
      val unit2 = MILLISECONDS
      callTimeout.timeout(perAttemptTimeout.toLong(), unit2)
      response = if (syncDao == null) {
        call.execute()
      } else {
        syncDao.executeCancellable(call)
      }
      try {
        if (response.body != null && response.isSuccessful) {
          // peekBody reads one byte into a copy without consuming it. A broken body therefore
          // fails here, inside the try that closes the response, and the returned body still
          // starts at its first byte.
          response.peekBody(1L)
        }
        retry.throwIfCancelled()
        if (response.isSuccessful) {
          retry.remainingTimeoutMs()
        }
      } catch (error: IOException) {
        response.close()
        throw error
      } finally {
        // Zero means no timeout in Okio, so the per-attempt deadline is lifted on every path out
        // of the try.
        callTimeout.timeout(0L, unit2)
      }
      // Example with the two agents: a 461 on index 0 makes shouldRetry(461, 0) true, so index 1
      // is tried. A 461 there breaks out and is thrown below as PlayerUnavailableException. Any
      // other code, or no time left, also ends the loop.
      if (!shouldRetry(response.code, userAgentIndex) || !retry.hasTimeLeft()) {
        break
      }
      userAgentIndex++
      retry.userAgentIndex = userAgentIndex
      ServerUrls.maskSecrets(url)
      // The rejected 461 response is closed before the next request.
      response.close()
    }
    if (response != null) {
      if (response.isSuccessful) {
        val body = response.body
        if (body != null) {
          // Ownership of the response body passes to the returned stream, so the response is not
          // closed here.
          return WrappedInputStream(body)
        }
        response.close()
        ThrowHelper.throwIO(
          ServerUrls.maskSecrets(url),
          "Empty body for ",
        )
        return null
      }
      val code = response.code
      // Read before close so the exception can carry it. A 461 drops it, because
      // PlayerUnavailableException takes only a message.
      val retryAfter = response.headers.get("Retry-After")
      response.close()
      throw buildHttpException(code, "fetching", url, retryAfter)
    }
    // Reached only through the null-response break at the top of the loop.
    ThrowHelper.throwIO(
      ServerUrls.maskSecrets(url),
      "No HTTP response while fetching ",
    )
    return null
  }

  /**
   * Fetches a URL through a client derived from [HTTP_CLIENT], which follows redirects itself.
   * [primaryError] is attached as suppressed to any failure.
   */
  @JvmStatic
  fun fetchViaClient(
    url: String,
    connectTimeoutMs: Int,
    readTimeoutMs: Int,
    acceptGzip: Boolean,
    primaryError: IOException?,
    syncDao: SyncDaoImpl?,
    retry: FetchRetryState?,
  ): WrappedInputStream {
    val unit = MILLISECONDS
    val builder = HTTP_CLIENT.newBuilder()
    builder.connectTimeout(connectTimeoutMs.toLong(), unit)
    builder.readTimeout(readTimeoutMs.toLong(), unit)
    // Without a retry state the write timeout is 0, which OkHttp treats as no write timeout.
    builder.writeTimeout(if (retry != null) retry.remainingTimeoutMs().toLong() else 0L, unit)
    builder.retryOnConnectionFailure(true)
    val client = builder.build()
    // Execute the request using logic that handles User-Agent rotation and status codes
    val response = executeRequest(client, url, if (acceptGzip) null else "identity", syncDao, retry)
    // A 461 that could not rotate, like any other status, arrives here as a normal response and is
    // turned into an exception below.
    if (response!!.isSuccessful) {
      val body = response.body
      if (body != null) {
        return WrappedInputStream(body)
      }
      val ioError: Throwable = IOException("Empty body for ${ServerUrls.maskSecrets(url)}")
      if (primaryError != null) {
        ioError.addSuppressed(primaryError)
      }
      response.close()
      throw ioError
    }
    val code = response.code
    val retryAfter = response.headers.get("Retry-After")
    val httpError = buildHttpException(code, "fetching", url, retryAfter)
    if (primaryError != null) {
      httpError.addSuppressed(primaryError)
    }
    response.close()
    throw httpError
  }

  /**
   * Checks that a URL answers 2xx with at least one body byte. It uses fixed 5000 ms connect and
   * read timeouts, agent rotation without a retry budget, and identity encoding. Status failures
   * carry no Retry-After value, and the finally block closes the response on every path.
   */
  @JvmStatic
  @Throws(IOException::class)
  fun probeUrl(url: String) {
    val defaultTimeout = 5000
    val unit = MILLISECONDS
    val builder = HTTP_CLIENT.newBuilder()
    builder.connectTimeout(defaultTimeout.toLong(), unit)
    builder.readTimeout(defaultTimeout.toLong(), unit)
    builder.retryOnConnectionFailure(true)
    val client = builder.build()
    val response = executeRequest(client, url, "identity", null, null)!!
    try {
      if (response.isSuccessful) {
        val body = response.body
        if (body == null) {
          // An empty body fails the probe.
          throw IOException("Empty body while probing ${ServerUrls.maskSecrets(url)}")
        }
        body.byteStream().use { stream ->
          val buffer = ByteArray(1)
          // A read of -1 means the body ended before its first byte, which counts as an empty
          // probe.
          val read = stream.read(buffer)
          if (read < 0) {
            throw IOException("Empty stream while probing ${ServerUrls.maskSecrets(url)}")
          }
        }
      } else {
        val code = response.code
        throw buildHttpException(code, "probing", url, null)
      }
    } finally {
      response.close()
    }
  }

  /**
   * Runs once, when the object is first used. The checks reject protocol lists that OkHttp cannot
   * use. With HTTP_2 and HTTP_1_1, all of them pass and the else branch builds the shared client.
   */
  init {
    val builder = OkHttpClient.Builder()
    // Every derived client resolves hosts through DnsResolver.INSTANCE.
    builder.dns(DnsResolver.INSTANCE)
    val protocolsList = PROTOCOLS.toMutableList<Protocol?>()
    if (!protocolsList.contains(Protocol.H2_PRIOR_KNOWLEDGE) && !protocolsList.contains(Protocol.HTTP_1_1)) {
      com.google.protobuf.ThrowHelper.throwIllegalArgumentWithPrefix(
        protocolsList,
        "protocols must contain h2_prior_knowledge or http/1.1: ",
      )
    } else if (protocolsList.contains(Protocol.H2_PRIOR_KNOWLEDGE) && protocolsList.size > 1) {
      com.google.protobuf.ThrowHelper.throwIllegalArgumentWithPrefix(
        protocolsList,
        "protocols containing h2_prior_knowledge cannot use other protocols: ",
      )
    } else if (protocolsList.contains(Protocol.HTTP_1_0)) {
      com.google.protobuf.ThrowHelper.throwIllegalArgumentWithPrefix(
        protocolsList,
        "protocols must not contain http/1.0: ",
      )
    } else if (protocolsList.contains(null)) {
      com.google.protobuf.ThrowHelper.throwIllegalArgument("protocols must not contain null")
    } else {
      // SPDY_3 is removed before the comparison, so it never reaches the builder.
      protocolsList.remove(Protocol.SPDY_3)
      if (protocolsList != builder.build().protocols) {
        // routeState is cleared only when the list differs from the builder's current protocols;
        // Builder.protocols clears it on such a change.
        builder.protocols(protocolsList as List<Protocol>)
      }
      val immutableProtocols = Collections.unmodifiableList(protocolsList)
      builder.protocols(immutableProtocols as List<Protocol>)
      // The shared client follows redirects itself. Only the HttpURLConnection path handles them
      // by hand.
      builder.followRedirects(true)
      HTTP_CLIENT = builder.build()
    }
  }

  /** Peels off stacked gzip layers detected by their magic bytes. */
  @JvmStatic
  fun unwrapGzipStream(stream: InputStream?): PushbackInputStream? {
    // A null stream passes straight through as null.
    if (stream == null) return null
    var current: InputStream = stream
    var layers = 0
    val maxLayers = 5
    while (true) {
      // A two-byte pushback buffer is exactly the size of the header probe, so whatever was probed
      // can always be unread.
      val pushback = PushbackInputStream(current, 2)
      val magic = ByteArray(2)
      // One read may return fewer than two bytes, and only a full two-byte read can count as gzip.
      // A result of -1 or 0 leaves nothing to unread.
      val read = pushback.read(magic)
      if (read > 0) {
        pushback.unread(magic, 0, read)
      }
      val isGzip =
        read == 2 && ((magic[0].toInt() and 0xFF) or ((magic[1].toInt() and 0xFF) shl 8)) == 0x8b1f
      if (!isGzip) {
        return pushback
      }
      // Example: a body gzipped twice is wrapped twice, and the plain stream under it is returned
      // with layers at 2. A sixth header in a row throws.
      if (++layers > maxLayers) {
        com.google.protobuf.ThrowHelper.throwIomError("Too many GZIP layers detected (>$maxLayers)")
        return null
      }
      // The decoder reads from the pushback stream, so GZIPInputStream consumes the unread header
      // bytes and checks them itself.
      current = GZIPInputStream(pushback)
    }
  }

  /** Wraps [stream] in a gzip decoder when the connection reports a gzip content encoding. */
  @JvmStatic
  @Throws(IOException::class)
  fun decodeContentEncoding(connection: URLConnection, stream: InputStream): InputStream {
    if (connection is HttpURLConnection) {
      val contentEncoding = connection.contentEncoding
      // Substring matching after Locale.ROOT lowercasing accepts values such as GZIP or x-gzip.
      // Non-HTTP connections are never decoded.
      if (contentEncoding != null && contentEncoding.lowercase(Locale.ROOT).contains("gzip")) {
        return GZIPInputStream(stream)
      }
    }
    return stream
  }

  @JvmStatic
  fun isLegalBlockStatus(code: Int): Boolean {
    return code == 461
  }

  @JvmStatic
  fun hasHttpErrorCause(error: IOException): Boolean {
    // Walks the cause chain, checking at most eight throwables starting with error itself. A
    // cyclic or very deep chain therefore ends as false.
    var cause: Throwable? = error
    var depth = 0
    val maxDepth = 8
    while (cause != null) {
      if (depth++ >= maxDepth) {
        return false
      }
      if (cause is ErrorStatusException) {
        return true
      }
      cause = cause.cause
    }
    return false
  }

  @JvmStatic
  fun hasLegalBlockCause(error: IOException): Boolean {
    // Same walk as hasHttpErrorCause. PlayerUnavailableException is what buildHttpException
    // creates for 461, so this finds a legal block even when it is wrapped as a cause.
    var cause: Throwable? = error
    var depth = 0
    val maxDepth = 8
    while (cause != null) {
      if (depth++ >= maxDepth) {
        return false
      }
      if (cause is PlayerUnavailableException) {
        return true
      }
      cause = cause.cause
    }
    return false
  }

  @JvmStatic
  fun buildHttpException(
    code: Int,
    context: String,
    url: String,
    retryAfter: String?,
  ): ErrorStatusException {
    // Example: code 503 with context fetching gives "HTTP 503 while fetching " followed by the
    // masked URL.
    val message = "HTTP $code while $context ${ServerUrls.maskSecrets(url)}"
    val isLegalBlock = isLegalBlockStatus(code)
    // A 461 gets the PlayerUnavailableException subtype without the code or Retry-After, which is
    // how hasLegalBlockCause recognises it later.
    if (isLegalBlock) {
      return PlayerUnavailableException(message)
    }
    return ErrorStatusException(code, retryAfter, message)
  }

  /**
   * True only for a 461 with another agent after index. With two agents, (461, 0) is true, while
   * (461, 1) and any other code are false.
   */
  @JvmStatic
  fun shouldRetry(code: Int, index: Int): Boolean = isLegalBlockStatus(code) && index + 1 < USER_AGENTS.size

  @JvmStatic
  fun executeRequest(
    client: OkHttpClient,
    url: String,
    acceptEncodingOverride: String?,
    syncDao: SyncDaoImpl?,
    retry: FetchRetryState?,
  ): Response? {
    // Starts at agent 0 without a retry state, or from the index that earlier attempts reached
    // when there is one.
    var attemptIndex = retry?.userAgentIndex ?: 0
    while (attemptIndex < USER_AGENTS.size) {
      val builder = Request.Builder()
      builder.url(url)
      builder.header("User-Agent", USER_AGENTS[attemptIndex])
      if (acceptEncodingOverride != null) {
        builder.header("Accept-Encoding", acceptEncodingOverride)
      }
      val request = builder.build()
      val call = client.newCall(request)
      val timeout = call.timeout()
      // Without a retry state, no call timeout is set, and only the client's connect, read and
      // write timeouts apply.
      if (retry != null) {
        timeout.timeout(retry.remainingTimeoutMs().toLong(), MILLISECONDS)
      }
      var response: Response? = null
      try {
        response =
          if (syncDao == null) {
            call.execute()
          } else {
            syncDao.executeCancellable(call)
          }
        if (retry != null) {
          retry.throwIfCancelled()
          if (response.isSuccessful) {
            retry.remainingTimeoutMs()
          }
        }
      } catch (error: IOException) {
        // Covers a response already received when throwIfCancelled throws, so it is closed before
        // the error propagates.
        response?.close()
        throw error
      } finally {
        timeout.timeout(0L, MILLISECONDS)
      }
      // The 461 check comes first, so retry.hasTimeLeft() is consulted only when rotation is possible. A 461
      // that cannot rotate is returned for the caller to turn into an exception.
      if (!shouldRetry(response!!.code, attemptIndex)) {
        return response
      }
      // With the budget spent, the 461 response is returned instead of rotating, and the caller
      // turns it into PlayerUnavailableException.
      if (retry != null && !retry.hasTimeLeft()) {
        return response
      }
      if (retry != null) {
        // Recording the next index lets a later attempt skip agents that have already refused.
        retry.userAgentIndex = attemptIndex + 1
      }
      ServerUrls.maskSecrets(url)
      response.close()
      attemptIndex++
    }
    // Reached only when retry.userAgentIndex was already past the list on entry, because
    // attemptIndex advances only after shouldRetry confirms a next agent.
    ThrowHelper.throwIO(
      ServerUrls.maskSecrets(url),
      "No HTTP response while fetching ",
    )
    return null
  }

  @JvmStatic
  fun isXmltvUrl(url: URL): Boolean {
    val path = url.path
    if (path?.lowercase()?.contains("xmltv") == true) return true
    val query = url.query
    if (query?.lowercase()?.contains("xmltv") == true) return true
    return false
  }

  /**
   * Opens a connection, rotating User-Agents on legal blocks. Without a retry state, XMLTV URLs
   * let HttpURLConnection follow redirects; everything else follows up to five redirects manually.
   */
  @JvmStatic
  @Throws(IOException::class)
  fun openRedirectingConnection(
    initialUrl: URL,
    connectTimeoutMs: Int,
    readTimeoutMs: Int,
    acceptGzip: Boolean,
    syncDao: SyncDaoImpl?,
    retry: FetchRetryState?,
  ): URLConnection? {
    // Each outer pass uses one User-Agent. A rotating 461 restarts the inner redirect walk from
    // initialUrl with the next agent.
    var userAgentIndex = retry?.userAgentIndex ?: 0
    while (userAgentIndex < USER_AGENTS.size) {
      syncDao?.throwIfCancelled()
      val userAgent = USER_AGENTS[userAgentIndex]
      // Chosen only when retry is null, so the caller's timeouts apply unchanged.
      val useEpgFastPath = retry == null && isXmltvUrl(initialUrl)
      if (useEpgFastPath) {
        val connection = initialUrl.openConnection() as HttpURLConnection
        connection.connectTimeout = connectTimeoutMs
        connection.readTimeout = readTimeoutMs
        connection.setRequestProperty("User-Agent", userAgent)
        connection.setRequestProperty("Accept-Encoding", if (acceptGzip) "gzip" else "identity")
        // HttpURLConnection follows redirects itself here. Any 3xx it does not follow is below 400
        // and is returned as is.
        connection.instanceFollowRedirects = true
        val responseCode = connection.responseCode
        if (!shouldRetry(responseCode, userAgentIndex)) {
          // A 461 on the last agent also lands here and becomes PlayerUnavailableException.
          if (responseCode >= 400) {
            val retryAfter = connection.getHeaderField("Retry-After")
            connection.disconnect()
            throw buildHttpException(responseCode, "fetching", initialUrl.toString(), retryAfter)
          }
          return connection
        }
        connection.disconnect()
        if (retry != null) {
          retry.userAgentIndex = userAgentIndex + 1
        }
        ServerUrls.maskSecrets(initialUrl.toString())
        userAgentIndex++
        continue
      }
      var currentUrl = initialUrl
      var redirect = 0
      val traceId = initialUrl.toString()
      while (true) {
        // Checked before each request, so the initial request plus five redirects are allowed.
        // After the fifth redirect, redirect is 5 and one more request runs; a sixth 3xx makes it
        // 6 and throws here.
        if (redirect > 5) {
          ThrowHelper.throwIO(
            ServerUrls.maskSecrets(traceId),
            "Too many redirects while fetching ",
          )
          return null
        }
        syncDao?.throwIfCancelled()

        // Cap both timeouts by the retry budget, never below 1 ms.
        var attemptTimeout = Int.MAX_VALUE
        if (retry != null) {
          attemptTimeout = retry.remainingTimeoutMs()
        }
        var effectiveConnect = connectTimeoutMs
        if (retry != null) {
          // Example: a remaining budget of 8000 with connectTimeoutMs 15000 gives 8000. A
          // connectTimeoutMs of 0, which URLConnection treats as no timeout, also gives 8000. A
          // spent budget of 0 gives 1, which keeps it from turning into no timeout.
          effectiveConnect =
            if (connectTimeoutMs <= 0) {
              max(1, attemptTimeout)
            } else {
              max(1, min(connectTimeoutMs, attemptTimeout))
            }
        }
        var effectiveRead = readTimeoutMs
        if (retry != null) {
          effectiveRead =
            if (readTimeoutMs <= 0) {
              max(1, attemptTimeout)
            } else {
              max(1, min(readTimeoutMs, attemptTimeout))
            }
        }
        // openConnection may return a non-HTTP connection, e.g. for file: URLs, and that
        // connection is returned below without any status checks.
        val connection = currentUrl.openConnection()
        connection.connectTimeout = effectiveConnect
        connection.readTimeout = effectiveRead
        connection.setRequestProperty("User-Agent", userAgent)
        connection.setRequestProperty("Accept-Encoding", if (acceptGzip) "gzip" else "identity")

        if (connection is HttpURLConnection) {
          val http = connection
          // Handling redirects here makes every hop go through the redirect count and scheme
          // checks below.
          http.instanceFollowRedirects = false

          // A failure while reading the status disconnects before rethrowing.
          val code = try {
            val responseCode = http.responseCode
            retry?.throwIfCancelled()
            responseCode
          } catch (error: IOException) {
            http.disconnect()
            throw error
          }

          // With time left, break leaves the redirect walk, and the outer loop moves to the next
          // agent. Without time, the 461 is thrown at once as PlayerUnavailableException.
          if (shouldRetry(code, userAgentIndex)) {
            if (retry != null && !retry.hasTimeLeft()) {
              http.disconnect()
              throw buildHttpException(code, "fetching", currentUrl.toString(), null)
            }
            http.disconnect()
            if (retry != null) {
              retry.userAgentIndex = userAgentIndex + 1
            }
            ServerUrls.maskSecrets(initialUrl.toString())
            break
          }

          if (code in 300..399) {
            val location = http.getHeaderField("Location")
            http.disconnect()
            if (location == null || location.trim().isEmpty()) {
              ThrowHelper.throwIO(
                ServerUrls.maskSecrets(currentUrl.toString()),
                "Redirect without Location header when fetching ",
              )
              return null
            }
            retry?.remainingTimeoutMs()
            val target = URL(currentUrl, location)
            if (!target.protocol.equals("http", ignoreCase = true) &&
              !target.protocol.equals("https", ignoreCase = true)
            ) {
              ThrowHelper.throwIO(
                ServerUrls.maskSecrets(currentUrl.toString()),
                "Redirect to unsupported scheme when fetching ",
              )
              return null
            }
            currentUrl = target
            redirect += 1
          } else if (code >= 400) {
            val retryAfter = http.getHeaderField("Retry-After")
            http.disconnect()
            throw buildHttpException(code, "fetching", currentUrl.toString(), retryAfter)
          } else {
            if (retry != null) {
              try {
                // Called while the connection is still open, so a failure here disconnects it
                // before propagating.
                retry.remainingTimeoutMs()
              } catch (error: IOException) {
                http.disconnect()
                throw error
              }
            }
            // Returned connected. The caller reads its stream and must close or disconnect it.
            return connection
          }
        } else {
          return connection
        }
      }
      userAgentIndex++
    }
    // Reached only when retry.userAgentIndex was past the list on entry. A 461 that cannot rotate
    // is thrown from inside the loop.
    throw PlayerUnavailableException(
      "HTTP 461 while fetching ${ServerUrls.maskSecrets(initialUrl.toString())}",
    )
  }
}
