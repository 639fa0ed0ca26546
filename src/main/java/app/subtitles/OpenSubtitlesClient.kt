/*
 * Connects the app to the OpenSubtitles REST service through a Retrofit interface: it signs in,
 * keeps the session alive, and reads the download quota and the language list. It also searches
 * subtitles and downloads the chosen file into the app cache. The session lives in
 * sessionStore.prefs under keys such as "token", "refresh_token", "expires_at" and
 * "base_url_host", and authPrefs carries the connected flag. Most calls pass through
 * withAuthRetry, which can switch the stored host from the VIP host to the standard one, and
 * wrapFailure, which turns errors into IllegalStateException messages tagged with the operation
 * name. Search, download and quota need a stored token: without one, search returns an empty list
 * and the other two fail.
 */
package app.subtitles

import android.content.Context
import android.net.Uri
import app.ui.ContentType
import app.media.model.OpenSubtitleCandidate
import app.media.model.OpenSubtitleFile
import app.media.model.OpenSubtitlesLanguage
import app.media.model.OpenSubtitlesQuota
import app.media.model.SubtitleLanguages
import app.media.model.SubtitleSource
import app.subtitles.api.OpenSubtitlesApi
import app.util.AppUtils
import account.PremiumManager
import com.google.gson.JsonElement
import com.google.gson.JsonPrimitive
import com.albevo.wave_iptv.opensubtitles.data.remote.dto.opensubtitles.DownloadRequestDto
import com.albevo.wave_iptv.opensubtitles.data.remote.dto.opensubtitles.LoginRequestDto
import com.albevo.wave_iptv.opensubtitles.data.remote.dto.opensubtitles.RefreshRequestDto
import com.albevo.wave_iptv.opensubtitles.data.remote.dto.opensubtitles.SubtitleFeatureDetailsDto
import java.io.File
import java.time.Instant
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle
import java.util.Locale
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import retrofit2.HttpException

/**
 * The injected OkHttpClient named dispatcher is used only for the raw file fetch in
 * downloadAllowed; every other request goes through api.
 */
class OpenSubtitlesClient(
    private val context: Context,
    private val api: OpenSubtitlesApi,
    val sessionStore: SessionStore,
    val authPrefs: ConnectionPrefs,
    private val dispatcher: OkHttpClient
) : SubtitleSource {
    /**
     * Returns null when the stored token is missing or blank, so callers can bail out with `?:`; a
     * token "abc" becomes "Bearer abc".
     */
    private fun bearerToken(): String? =
        sessionStore.prefs.getString("token", null)
            ?.takeIf { it.isNotBlank() }
            ?.let { "Bearer $it" }

    // Repli sur l'hôte standard si l'hôte VIP refuse le jeton
    private suspend fun <T> withAuthRetry(block: suspend () -> T): T {
        try {
            return block()
        } catch (ex: HttpException) {
            // The host is read only after the failure, so the check reflects the state at the
            // moment the call was rejected.
            val currentHost = sessionStore.prefs.getString("base_url_host", null)
            if (currentHost == "vip-api.opensubtitles.com" &&
                (ex.code() == 401 || ex.code() == 403)
            ) {
                // If the retry succeeds, the standard host stays stored for all later calls.
                sessionStore.setBaseUrlHost("api.opensubtitles.com")
                return try {
                    block()
                } catch (retryEx: Exception) {
                    // Restores the VIP host so that one failed retry does not leave the session
                    // pointed at a host that did not help either.
                    sessionStore.setBaseUrlHost(currentHost)
                    throw retryEx
                }
            }
            throw ex
        }
    }

    override suspend fun isAutoDownloadEnabled(): Boolean = authPrefs.isAutoDownloadEnabled()

    /**
     * Both conditions must hold: a non-blank stored token and the connected flag. A token left
     * over without the flag still reports false.
     */
    override suspend fun isConnected(): Boolean {
        val token = sessionStore.prefs.getString("token", null)
        return !token.isNullOrBlank() && authPrefs.isSubtitlesConnected()
    }

    /**
     * The username is trimmed before it is sent and stored, and the password is kept exactly as
     * typed. On success the session and credentials are saved and both the connected and enabled
     * flags are set. Any failure comes back as Result.failure with a message starting "Login".
     */
    override suspend fun login(username: String, password: String): Result<Unit> =
        wrapFailure(runCatching {
            warnIfApiKeyMissing()
            val trimmed = username.trim()
            val response = api.login(
                body = LoginRequestDto(
                    username = trimmed,
                    password = password
                ),
                contentType = "application/json",
                userAgent = ""
            )

            // A null token, or one made only of whitespace, trims to empty and aborts before
            // anything is saved.
            val token = response.token?.trim().orEmpty()
            if (token.isEmpty()) {
                throw IllegalStateException("Token absent")
            }

            // Yields null unless the returned base URL names one of the two known API hosts.
            val host = extractApiHost(response.baseUrl)
            sessionStore.saveSession(
                token,
                response.refreshToken,
                trimmed,
                response.expiresAt,
                host
            )
            // Storing the credentials lets autoLogin sign in again later without asking the user.
            sessionStore.saveLogin(trimmed, password)
            authPrefs.setSubtitlesConnected(true)
            authPrefs.setSubtitlesEnabled(true)
        }, "Login")

    /**
     * The server call is best effort: the outer runCatching swallows every failure, including a
     * missing API key. The local session is cleared whatever happens remotely.
     */
    override suspend fun logout() {
        runCatching {
            warnIfApiKeyMissing()
            // With no stored token, the remote step is skipped, but the local clear below still
            // runs.
            val bearer = bearerToken() ?: return@runCatching
            try {
                api.logout("application/json", bearer, "")
            }catch (ex: Throwable) {
                // A 404 or 405 from the main logout endpoint triggers the fallback endpoint. Any
                // other error is rethrown here and then swallowed by the outer runCatching.
                if (ex.isLogoutFallbackStatus()) {
                    api.logoutFallback("application/json", bearer, "")
                } else {
                    throw ex
                }
            }
        }
        // Wipes every key in sessionStore.prefs, including the saved "login_username" and
        // "login_password". After a logout, autoLogin therefore finds no credentials and returns
        // false.
        sessionStore.prefs.edit().clear().apply()
        authPrefs.setSubtitlesConnected(false)
    }

    /**
     * Signs in again with the credentials saved by login and returns true only when a new token
     * was stored.
     */
    override suspend fun autoLogin(reason: String): Boolean {
        val savedUsername = sessionStore.prefs.getString("login_username", null)?.trim().orEmpty()
        val savedPassword = sessionStore.prefs.getString("login_password", null).orEmpty()
        // Missing saved credentials end the session locally and return false without making any
        // network call.
        if (savedUsername.isBlank() || savedPassword.isBlank()) {
            sessionStore.clearSession()
            authPrefs.setSubtitlesConnected(false)
            return false
        }

        // Mirrors login but does not touch the enabled flag. Any failure, including a blank API
        // key, clears the session and yields false. Coroutine cancellation is not turned into
        // false, because wrapFailure rethrows it.
        return wrapFailure(runCatching {
            warnIfApiKeyMissing()
            val response = api.login(
                body = LoginRequestDto(
                    username = savedUsername,
                    password = savedPassword
                ),
                contentType = "application/json",
                userAgent = ""
            )

            val token = response.token?.trim().orEmpty()
            if (token.isEmpty()) {
                throw IllegalStateException("Token absent")
            }

            val host = extractApiHost(response.baseUrl)
            sessionStore.saveSession(
                token,
                response.refreshToken,
                savedUsername,
                response.expiresAt,
                host
            )
            sessionStore.saveLogin(savedUsername, savedPassword)
            authPrefs.setSubtitlesConnected(true)
            true
        }, "AutoLogin").getOrElse {
            sessionStore.clearSession()
            authPrefs.setSubtitlesConnected(false)
            false
        }
    }

    /**
     * Trades the refresh token for a new access token, sending the current bearer when one is
     * given. The stored username and host are kept as they are. Every failure maps to false, so
     * callers fall through to autoLogin.
     */
    private suspend fun refreshToken(refreshToken: String, token: String?, reason: String): Boolean =
        wrapFailure(runCatching {
            warnIfApiKeyMissing()
            val response = api.refreshToken(
                body = RefreshRequestDto(refreshToken = refreshToken),
                contentType = "application/json",
                userAgent = "",
                authorization = token
            )

            val newToken = response.token?.trim().orEmpty()
            if (newToken.isEmpty()) {
                throw IllegalStateException("Token manquant")
            }

            sessionStore.saveSession(
                newToken,
                response.refreshToken,
                sessionStore.prefs.getString("username", null),
                response.expiresAt,
                sessionStore.prefs.getString("base_url_host", null)
            )
            authPrefs.setSubtitlesConnected(true)
            true
        }, "Refresh").getOrDefault(false)

    /**
     * Checks the stored token in order: refresh or log in again when there is no token, trust a
     * token with no expiry, trust a token more than 60 seconds from expiry, then refresh and
     * finally log in again. Each successful path ends with the connected flag set.
     */
    override suspend fun ensureValidToken(): Boolean {
        val token = sessionStore.prefs.getString("token", null)?.trim().orEmpty()
        val refreshToken = sessionStore.prefs.getString("refresh_token", null)?.trim().orEmpty()

        if (token.isBlank()) {
            if (refreshToken.isNotBlank() &&
                refreshToken(refreshToken, null, "missing_token")
            ) {
                return true
            }
            return autoLogin("missing_token")
        }

        // A missing or non-positive "expires_at" is read as "no known expiry", so the token is
        // trusted as it is.
        val expiresAt = sessionStore.prefs.getLong("expires_at", -1L).takeIf { it > 0 }
        if (expiresAt == null) {
            authPrefs.setSubtitlesConnected(true)
            return true
        }

        val nowSeconds = System.currentTimeMillis() / 1000
        // Applies the 60-second margin. With expires_at 1000: at now=900, 900 < 940 and the token
        // is kept; at now=950 the check fails and a refresh is tried.
        if (nowSeconds < expiresAt - 60) {
            authPrefs.setSubtitlesConnected(true)
            return true
        }


        // The token is non-blank here, so bearerToken() returns the current bearer for the refresh
        // request.
        if (refreshToken.isNotBlank() &&
            refreshToken(refreshToken, bearerToken(), "expired_token")
        ) {
            return true
        }

        return autoLogin("refresh_unavailable_or_failed")
    }

    /**
     * Combines two sources that are read one after the other, each caught on its own. The call
     * fails only if both fail. Each field prefers the user-info data, then the infos download
     * limits, then the infos user block. For example, if user info fails and the infos limits give
     * limit 20 and remaining 5, the quota is 20 of which 5 remain.
     */
    override suspend fun fetchDownloadQuota(): Result<OpenSubtitlesQuota> =
        wrapFailure(runCatching {
            warnIfApiKeyMissing()
            // Without a token this throws, and the failure reads "Infos échec:
            // IllegalStateException: Non connecté à OpenSubtitles".
            val bearer = bearerToken() ?: error("Non connecté à OpenSubtitles")
            val userInfoResult = runCatching { withAuthRetry { api.getUserInfo("application/json", bearer, "") } }
            val userInfo = userInfoResult.getOrNull()
            val userData = userInfo?.data
            val downloadsFromUser = userData?.allowedDownloads
            val remainingFromUser = userData?.remainingDownloads

            val infosResult = runCatching { withAuthRetry { api.getInfos("application/json", bearer, "") } }
            val infos = infosResult.getOrNull()
            val resolvedData = infos?.data
            val limits = resolvedData?.downloadLimits
            val user = resolvedData?.user

            // When both sources fail, the user-info error is reported first. After a partial
            // failure, the fields from the failed source are simply null.
            if (userInfoResult.isFailure && infosResult.isFailure) {
                throw userInfoResult.exceptionOrNull()
                    ?: infosResult.exceptionOrNull()
                    ?: IllegalStateException("Infos échec: aucune source de quota disponible")
            }
            val allowed = downloadsFromUser ?: limits?.limit ?: user?.allowedDownloads
            val remaining = remainingFromUser ?: limits?.remaining ?: user?.remainingDownloads
            // The reset label comes only from the infos download limits; the user-info data is
            // never used for it.
            val resetLabel = formatResetTime(limits?.resetsAt, limits?.resetTimeUtc, limits?.resetTime)

            OpenSubtitlesQuota(
                limit = allowed,
                remaining = remaining,
                resetAt = resetLabel
            )
        }, "Infos")

    /**
     * Sends the bearer only when the stored host is the VIP host; on any other host the request
     * carries no authorization. The bearer is read before withAuthRetry runs, so a host switch
     * does not change it.
     */
    override suspend fun fetchLanguages(): Result<List<OpenSubtitlesLanguage>> =
        wrapFailure(runCatching {
            warnIfApiKeyMissing()
            val baseHost = sessionStore.prefs.getString("base_url_host", null)
            val bearer = if (baseHost == "vip-api.opensubtitles.com") {
                bearerToken()
            } else {
                null
            }
            val response = withAuthRetry {
                api.getLanguages(
                    contentType = "application/json",
                    userAgent = "",
                    authorization = bearer
                )
            }
            val data = response.data ?: emptyList()
            // Drops entries whose code or name is blank after trimming. The rest are sorted by
            // name in plain string order, which is case-sensitive.
            data.mapNotNull { item ->
                val code = item.languageCode?.trim().orEmpty()
                val name = item.languageName?.trim().orEmpty()

                if (code.isBlank() || name.isBlank()) {
                    null
                } else {
                    OpenSubtitlesLanguage(
                        code = code,
                        name = name
                    )
                }
            }.sortedBy { it.name }
        }, "Languages")

    override suspend fun searchSubtitles(
        tmdbId: String?,
        imdbId: String?,
        mediaType: ContentType?,
        season: Int?,
        episode: Int?,
        languages: List<String>
    ): List<OpenSubtitleCandidate> {
        // When the app-level check refuses, the search returns an empty list instead of an error.
        if (!canCallApi()) return emptyList()
        return searchAllowed(tmdbId, imdbId, mediaType, season, episode, languages)
    }

    /** The search behind its check (canCallApi); only searchSubtitles calls it in the app. */
    suspend fun searchAllowed(
        tmdbId: String?,
        imdbId: String?,
        mediaType: ContentType?,
        season: Int?,
        episode: Int?,
        languages: List<String>
    ): List<OpenSubtitleCandidate> {
        // This check runs outside runCatching, so a blank key throws out of the search instead of
        // yielding an empty list.
        warnIfApiKeyMissing()
        val bearer = bearerToken() ?: return emptyList()

        // Normalizes the codes, drops the ones that come back null, removes duplicates, sorts and
        // joins them. If normalization gives "fr", "en" and "fr", the parameter is "en,fr". When
        // nothing is left, the search returns an empty list.
        val languagesParam = languages
            .mapNotNull { SubtitleLanguages.normalizeLanguageCode(it) }
            .distinct()
            .sorted()
            .joinToString(",")
            .takeIf { it.isNotBlank() }
            ?: return emptyList()

        val tmdbIdValue = tmdbId?.trim()?.takeIf { it.isNotBlank() }
        // Keeps only the digits, so "tt0133093" is sent as "0133093". That value is compared later
        // as the number 133093.
        val imdbIdValue = imdbId?.trim()
            ?.takeIf { it.isNotBlank() }
            ?.removePrefix("tt")
            ?.removePrefix("TT")
            ?.filter { it.isDigit() }
            ?.takeIf { it.isNotBlank() }

        if (tmdbIdValue == null && imdbIdValue == null) {
            return emptyList()
        }

        // Ids that do not fit in a Long end the search with an empty list. A 20-digit IMDb id is
        // one example: toLongOrNull returns null for it.
        val tmdbIdLong = tmdbIdValue?.toLongOrNull()
        val imdbIdLong = imdbIdValue?.toLongOrNull()
        if ((tmdbIdValue != null && tmdbIdLong == null) || (imdbIdValue != null && imdbIdLong == null)) {
            return emptyList()
        }

        // Anything other than MOVIE, including a null media type, is searched as "episode".
        val type = if (mediaType == ContentType.MOVIE) "movie" else "episode"

        // Request errors become an empty list, while cancellation is still rethrown by
        // wrapFailure. The results are then sorted: the 0/1 key is sorted descending, so entries
        // not marked hearing-impaired come first. Ties are broken by download count, then rating,
        // then votes, all highest first, with nulls counted as 0.
        return wrapFailure(runCatching {
            val response = withAuthRetry {
                api.searchSubtitles(
                    imdbId = imdbIdValue,
                    tmdbId = tmdbIdValue,
                    parentImdbId = null,
                    aiTranslated = 0,
                    parentFeatureId = null,
                    featureId = null,
                    parentTmdbId = null,
                    hearingImpaired = null,
                    seasonNumber = season?.toString(),
                    type = type,
                    episodeNumber = episode?.toString(),
                    languages = languagesParam,
                    machineTranslated = "exclude",
                    orderBy = null,
                    orderDirection = null,
                    page = null,
                    query = null,
                    trustedSources = null,
                    foreignOnly = null,
                    contentType = "application/json",
                    userAgent = "",
                    authorization = bearer
                )
            }

            val data = response.data ?: emptyList()
            data.mapNotNull { item ->
                val attributes = item.attributes ?: return@mapNotNull null
                val featureDetails = attributes.featureDetails
                // Takes the first file that has an id. An item without attributes, without such a
                // file, or without a language is skipped.
                val file = attributes.files?.firstOrNull { it.fileId != null }
                    ?: return@mapNotNull null
                val fileId = file.fileId ?: return@mapNotNull null
                val language = attributes.language ?: return@mapNotNull null
                // Drops results whose feature details are missing or point to a different title,
                // season or episode than the one asked for.
                if (!featureDetails.matchesFeature(
                        tmdbIdLong,
                        imdbIdLong,
                        mediaType,
                        season,
                        episode
                    )
                ) {
                    return@mapNotNull null
                }
                OpenSubtitleCandidate(
                    fileId = fileId,
                    language = language,
                    release = attributes.release,
                    downloadCount = attributes.downloadCount,
                    fileName = file.fileName,
                    votes = attributes.votes,
                    ratings = attributes.ratings,
                    hearingImpaired = attributes.hearingImpaired,
                    trusted = attributes.trusted,
                    aiTranslated = attributes.aiTranslated,
                    machineTranslated = attributes.machineTranslated,
                    format = attributes.format,
                    newDownloadCount = attributes.newDownloadCount,
                    featureTmdbId = featureDetails?.tmdbId,
                    featureImdbId = featureDetails?.imdbId,
                    parentTmdbId = featureDetails?.parentTmdbId,
                    parentImdbId = featureDetails?.parentImdbId,
                    seasonNumber = featureDetails?.seasonNumber,
                    episodeNumber = featureDetails?.episodeNumber
                )
            }
        }, "Search").getOrElse { emptyList() }.sortedWith(
            compareByDescending<OpenSubtitleCandidate> { candidate ->
                if (candidate.hearingImpaired == true) 0 else 1
            }
                .thenByDescending { candidate -> candidate.downloadCount ?: 0 }
                .thenByDescending { candidate -> candidate.ratings ?: 0.0 }
                .thenByDescending { candidate -> candidate.votes ?: 0 }
        )
    }

    override suspend fun downloadSubtitle(fileId: Long, fileKey: String?, language: String): OpenSubtitleFile? {
        // Throws IllegalStateException when the app-level check refuses; it does not return null.
        check(canCallApi())
        return downloadAllowed(fileId, language)
    }

    /** The download behind its check (canCallApi); only downloadSubtitle calls it in the app. */
    suspend fun downloadAllowed(fileId: Long, language: String): OpenSubtitleFile? {
        warnIfApiKeyMissing()
        val bearer = bearerToken() ?: error("Utilisateur non connecté")

        // Cache names depend only on fileId and language: file 123 in "en" maps to
        // opensub_123_en.vtt and opensub_123_en.srt.
        val cacheFile = File(context.cacheDir, "opensub_${fileId}_$language.vtt")
        val secondaryCacheFile = File(context.cacheDir, "opensub_${fileId}_$language.srt")
        // Vérifier si un cache valide existe
        val validCachedFile = when {
            cacheFile.exists() && isValidSubtitleFile(cacheFile) ->
                OpenSubtitleFile(Uri.fromFile(cacheFile), language, cacheFile.name, mimeType = "text/vtt")

            secondaryCacheFile.exists() && isValidSubtitleFile(secondaryCacheFile) ->
                OpenSubtitleFile(Uri.fromFile(secondaryCacheFile), language, secondaryCacheFile.name, mimeType = "application/x-subrip")

            else -> null
        }
        if (validCachedFile != null) return validCachedFile
        // Invalid cached copies are deleted so that they are not checked again and cannot shadow
        // the fresh download. Delete failures are ignored.
        if (cacheFile.exists() && !isValidSubtitleFile(cacheFile)) {
            runCatching { cacheFile.delete() }
        }
        if (secondaryCacheFile.exists() && !isValidSubtitleFile(secondaryCacheFile)) {
            runCatching { secondaryCacheFile.delete() }
        }

        // Unlike search, download failures are thrown by getOrThrow, as IllegalStateException
        // tagged "Download".
        return wrapFailure(runCatching {
            val response = withAuthRetry {
                api.requestDownload(
                    body = DownloadRequestDto(
                        fileId = fileId
                    ),
                    contentType = "application/json",
                    userAgent = "",
                    authorization = bearer
                )
            }

            val downloadLink = response.link
                ?: throw IllegalStateException("Lien de téléchargement absent")
            // With no name in the response, "subtitle_123" is used; it has no .vtt suffix, so the
            // file is stored as .srt.
            val fileName = response.fileName ?: "subtitle_$fileId"
            // Only a case-insensitive ".vtt" suffix gives WebVTT. Every other name is saved with
            // the .srt extension and the subrip MIME type.
            val matchesExtension = fileName.lowercase().endsWith(".vtt")
            val detectedExt = if (matchesExtension) "vtt" else "srt"
            val targetFile = File(context.cacheDir, "opensub_${fileId}_${language}.$detectedExt")

            val req = Request.Builder()
                .apply {
                    url(downloadLink)
                    get()
                    header(
                        "User-Agent",
                        ""
                    )
                    header("Accept", "*/*")
                    header("Accept-Language", "")
                    // "identity" asks the server not to compress the body, so the bytes are
                    // checked as they arrive.
                    header("Accept-Encoding", "identity")
                    header("Referer", "https://www.opensubtitles.com/")
                }
                .build()

            // execute() blocks, so it runs on the IO dispatcher. A non-2xx status throws. A
            // missing body becomes an empty array, which then fails the 50-byte minimum in
            // isSubtitleText.
            val bytes = withContext(Dispatchers.IO) {
                dispatcher.newCall(req).execute().use { response ->
                    if (!response.isSuccessful) throw IllegalStateException("HTTP ${response.code}")
                    response.body?.bytes() ?: ByteArray(0)
                }
            }

            // Validation runs before the write, so an HTML or JSON error page is never cached. The
            // error message includes the byte count and up to 300 characters of the body.
            if (!isSubtitleText(bytes)) {
                val preview = String(bytes, Charsets.UTF_8).take(300)
                throw IllegalStateException("Fichier sous-titre invalide (${bytes.size} octets) preview=$preview")
            }

            // writeBytes replaces any older file with the same name.
            withContext(Dispatchers.IO) {
                targetFile.writeBytes(bytes)
            }

            val detectedMimeType = if (matchesExtension) "text/vtt" else "application/x-subrip"

            // Here fileName is the server's name and may be null. Cache hits report the cache
            // file's own name instead.
            OpenSubtitleFile(
                uri = Uri.fromFile(targetFile),
                language = language,
                fileName = response.fileName,
                mimeType = detectedMimeType
            )
        }, "Download").getOrThrow()
    }

    /**
     * Returns false when the signature check fails, when support is not confirmed, or when either
     * check throws.
     */
    private fun canCallApi(): Boolean {
        return runCatching {
            if (!AppUtils.isAppSignatureValid(context)) return@runCatching false
            PremiumManager.getInstance(context).isSupported()
        }.getOrDefault(false)
    }

    /**
     * Reads at most MAX_SUBTITLE_VALIDATION_BYTES from the start of the file and checks only the
     * bytes that the single read() call returns. Files shorter than 50 bytes, and any I/O error,
     * count as invalid.
     */
    private fun isValidSubtitleFile(file: File): Boolean {
        return runCatching {
            if (!file.exists() || file.length() < 50) return false
            val maxPreview = minOf(file.length(), MAX_SUBTITLE_VALIDATION_BYTES.toLong()).toInt()
            val buffer = ByteArray(maxPreview)
            val bytesRead = file.inputStream().use { it.read(buffer) }
            if (bytesRead <= 0) return false
            isSubtitleText(buffer.copyOf(bytesRead))
        }.getOrDefault(false)
    }

    /**
     * Rejects content shorter than 50 bytes, blank text, or text whose first 80 lowercase
     * characters look like HTML or start like JSON. Otherwise it requires a cue timing anywhere in
     * the text: "00:00:01,000 --> 00:00:02,000" matches through "01,000 -->".
     */
    private fun isSubtitleText(bytes: ByteArray): Boolean {
        if (bytes.size < 50) return false
        val text = String(bytes, Charsets.UTF_8).trimStart(*charArrayOf())
        if (text.isBlank()) return false
        val normalized = text.take(80).lowercase(Locale.ROOT)
        if (
            normalized.contains("<!doctype") ||
            normalized.contains("<html") ||
            normalized.startsWith("{") ||
            normalized.startsWith("[")
        ) {
            return false
        }
        return SUBTITLE_TEXT_REGEX.containsMatchIn(text)
    }

    /**
     * Null details are rejected. Each filter applies only when the requested value is non-null,
     * and a blank feature type is accepted. Movies compare the feature's own ids. Everything else
     * compares the season and episode numbers and the parent ids. A series request with tmdb 1399,
     * season 1, episode 2 accepts details with parentTmdbId 1399, seasonNumber 1 and episodeNumber
     * 2.
     */
    private fun SubtitleFeatureDetailsDto?.matchesFeature(
        tmdbId: Long?,
        imdbId: Long?,
        mediaType: ContentType?,
        season: Int?,
        episode: Int?
    ): Boolean {
        if (this == null) return false
        val featureType = featureType?.trim()?.lowercase(Locale.ROOT)
        if (mediaType == ContentType.MOVIE) {
            if (!featureType.isNullOrBlank() && featureType != "movie") return false
            if (tmdbId != null && this.tmdbId != tmdbId) return false
            if (imdbId != null && this.imdbId != imdbId) return false
        } else {
            if (!featureType.isNullOrBlank() && featureType != "episode") return false
            if (season != null && seasonNumber != season) return false
            if (episode != null && episodeNumber != episode) return false
            if (tmdbId != null && parentTmdbId != tmdbId) return false
            if (imdbId != null && parentImdbId != imdbId) return false
        }
        return true

    }

    private fun extractApiHost(baseUrl: String?): String? {
        val raw = baseUrl?.trim().orEmpty()
        if (raw.isBlank()) return null
        val host = if (raw.startsWith("https://") || raw.startsWith("http://")) {
            android.net.Uri.parse(raw).host
        } else {
            raw.split(*charArrayOf()).firstOrNull()
        }
        val normalized = host?.trim()
        return normalized?.takeIf { it == "api.opensubtitles.com" || it == "vip-api.opensubtitles.com" }
    }

    /**
     * Tries resetsAt, then resetTimeUtc, then the JSON value. A non-primitive JSON value returns
     * null from the whole function. The final instant is formatted for display, or null when no
     * source works.
     */
    private fun formatResetTime(
        resetsAt: String?,
        resetTimeUtc: String?,
        resetTime: JsonElement?
    ): String? {
        val instant = parseInstant(resetsAt)
            ?: parseInstant(resetTimeUtc)
            ?: run {
                val primitive = resetTime as? JsonPrimitive ?: return null
                when {
                    primitive.isNumber -> {
                        val number = primitive.asLong
                        // Sous 1e9 : durée relative en secondes
                        if (number >= 1_000_000_000L) {
                            Instant.ofEpochSecond(number)
                        } else {
                            val seconds = number.coerceAtLeast(0L)
                            Instant.ofEpochSecond(System.currentTimeMillis() / 1000 + seconds)
                        }
                    }
                    primitive.isString -> {
                        val text = primitive.asString.trim()
                        if (text.isBlank()) {
                            null
                        } else {
                            val lower = text.lowercase(Locale.ROOT)
                            // Adds up the "N day", "N hour" and "N minute" amounts: "3 hours 15
                            // minutes" gives 3*3600 + 15*60 = 11700 seconds after now. Seconds are
                            // not read, so "30 seconds" totals 0 and yields null.
                            val days = Regex("(\\d+)\\s*day").find(lower)
                                ?.groupValues
                                ?.getOrNull(1)
                                ?.toLongOrNull()
                                ?: 0L
                            val hours = Regex("(\\d+)\\s*hour").find(lower)
                                ?.groupValues
                                ?.getOrNull(1)
                                ?.toLongOrNull()
                                ?: 0L
                            val minutes = Regex("(\\d+)\\s*minute").find(lower)
                                ?.groupValues
                                ?.getOrNull(1)
                                ?.toLongOrNull()
                                ?: 0L
                            val seconds = days * 86_400L + hours * 3_600L + minutes * 60L
                            if (seconds <= 0) {
                                null
                            } else {
                                Instant.ofEpochSecond(System.currentTimeMillis() / 1000 + seconds)
                            }
                        }
                    }
                    else -> null
                }
            }
        return formatInstant(instant)
    }

    /**
     * Strips surrounding parentheses, then tries ISO-8601 instant text. After that it tries
     * "yyyy-MM-dd HH:mm:ss" followed by a literal "UTC", read as UTC. Any other format yields
     * null.
     */
    private fun parseInstant(raw: String?): Instant? {
        val value = raw?.trim()
            ?.removePrefix("(")
            ?.removeSuffix(")")
            ?.trim()
            .orEmpty()
        if (value.isBlank()) return null
        runCatching { Instant.parse(value) }.getOrNull()?.let { return it }
        return runCatching {
            val formatter = DateTimeFormatter.ofPattern(
                "yyyy-MM-dd HH:mm:ss 'UTC'"
            ).withLocale(Locale.ROOT)
            LocalDateTime.parse(value, formatter).toInstant(ZoneOffset.UTC)
        }.getOrNull()
    }

    /**
     * Formats in the device's time zone and default locale with the medium style, so the label
     * differs between devices.
     */
    private fun formatInstant(instant: Instant?): String? {
        if (instant == null) return null
        val zoned = instant.atZone(ZoneId.systemDefault())
        return DateTimeFormatter.ofLocalizedDateTime(FormatStyle.MEDIUM)
            .withLocale(Locale.getDefault())
            .format(zoned)
    }

    /**
     * Prefers a key stored in authPrefs over the build-time key. Only a null stored value falls
     * back; a stored blank string does not. A blank key throws IllegalStateException, which is
     * wrapped inside runCatching blocks and propagates from search and download.
     */
    private fun warnIfApiKeyMissing() {
        val key = authPrefs.prefs.getString("opensubtitles_api_key", null) ?: BuildConfig.OPEN_SUBTITLES_API_KEY

        check(key.isNotBlank()) {
            "OPEN_SUBTITLES_API_KEY manquante. Ajoutez-la à local.properties/gradle.properties puis resynchronisez le projet."
        }
    }

    /**
     * Successes pass through unchanged. Cancellation is rethrown so coroutines stop. Other errors
     * are replaced by IllegalStateException with the original as cause, for example "Search HTTP
     * 401 body=…", with up to 500 characters of error body, or "Login échec:
     * IllegalStateException: Token absent".
     */
    private fun <T> wrapFailure(result: Result<T>, operation: String): Result<T> {
        val exception = result.exceptionOrNull() ?: return result
        if (exception is CancellationException) {
            throw exception
        }
        val message = if (exception is HttpException) {
            val body = try {
                // Reading the error body consumes it; any error while reading just drops the body
                // from the message.
                exception.response()
                    ?.errorBody()
                    ?.string()
                    ?.take(500)
            } catch (ignored: Exception) {
                null
            }

            buildString {
                append(operation)
                append(" HTTP ")
                append(exception.code())

                if (body != null) {
                    append(" body=")
                    append(body)
                }
            }
        } else {
            val className = exception::class.java.simpleName
            val detail = exception.message?.trim().orEmpty()
            buildString {
                append(operation)
                append(" échec: ")
                append(className)
                if (detail.isNotBlank()) {
                    append(": ")
                    append(detail)
                }
            }
        }

        return Result.failure(
            IllegalStateException(message, exception)
        )
    }

    /**
     * Only 404 and 405 send logout to the fallback endpoint.
     */
    private fun Throwable.isLogoutFallbackStatus(): Boolean {
        return this is HttpException && (code() == 404 || code() == 405)
    }

    private companion object {
        /**
         * 256 KiB, that is 262144 bytes, read from the start of a cached file for validation.
         */
        const val MAX_SUBTITLE_VALIDATION_BYTES = 256 * 1024

        /**
         * Matches two digits, a comma or dot, three digits and an arrow, as in SRT or WebVTT cue
         * timings.
         */
        private val SUBTITLE_TEXT_REGEX = Regex("\\d{2}[,.]\\d{3}\\s*-->")

    }
}
