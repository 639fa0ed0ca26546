/*
 * Declares suspend endpoints that a Retrofit instance turns into HTTP calls for login, session
 * upkeep, account and language lookups, subtitle search and download. No header is fixed by
 * annotation: every call takes Content-Type and User-Agent as arguments, and Authorization
 * wherever it is declared. Request bodies and replies are DTOs, converted by whichever converter
 * the building Retrofit instance carries.
 */
package app.subtitles.api

import com.albevo.wave_iptv.opensubtitles.data.remote.dto.opensubtitles.DownloadRequestDto
import com.albevo.wave_iptv.opensubtitles.data.remote.dto.opensubtitles.DownloadResponseDto
import com.albevo.wave_iptv.opensubtitles.data.remote.dto.opensubtitles.InfosResponseDto
import com.albevo.wave_iptv.opensubtitles.data.remote.dto.opensubtitles.LanguagesResponseDto
import com.albevo.wave_iptv.opensubtitles.data.remote.dto.opensubtitles.LoginRequestDto
import com.albevo.wave_iptv.opensubtitles.data.remote.dto.opensubtitles.LoginResponseDto
import com.albevo.wave_iptv.opensubtitles.data.remote.dto.opensubtitles.RefreshRequestDto
import com.albevo.wave_iptv.opensubtitles.data.remote.dto.opensubtitles.RefreshResponseDto
import com.albevo.wave_iptv.opensubtitles.data.remote.dto.opensubtitles.SubtitlesResponseDto
import com.albevo.wave_iptv.opensubtitles.data.remote.dto.opensubtitles.UserInfoResponseDto
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * Retrofit declaration of the OpenSubtitles REST API (base https://api.opensubtitles.com/api/v1/,
 * set in ServiceProvider). A non-2xx answer throws retrofit2.HttpException.
 */
interface OpenSubtitlesApi {
    /**
     * The only call without an Authorization parameter, since it is the one that starts a session.
     */
    @POST("login")
    suspend fun login(
        @Body body: LoginRequestDto,
        @Header("Content-Type") contentType: String,
        @Header("User-Agent") userAgent: String
    ): LoginResponseDto

    /**
     * Returns nothing on success. It takes the same three headers as logoutFallback, so a caller
     * can retry with identical arguments.
     */
    @DELETE("logout")
    suspend fun logout(
        @Header("Content-Type") contentType: String,
        @Header("Authorization") authorization: String,
        @Header("User-Agent") userAgent: String
    )

    /** Used when the server rejects the DELETE form of logout (404/405). */
    @POST("logout")
    suspend fun logoutFallback(
        @Header("Content-Type") contentType: String,
        @Header("Authorization") authorization: String,
        @Header("User-Agent") userAgent: String
    )

    /**
     * Authorization is nullable here; Retrofit leaves a header out when its value is null, so a
     * refresh can be sent without it.
     */
    @POST("refresh")
    suspend fun refreshToken(
        @Body body: RefreshRequestDto,
        @Header("Content-Type") contentType: String,
        @Header("User-Agent") userAgent: String,
        @Header("Authorization") authorization: String?
    ): RefreshResponseDto

    /**
     * Needs a non-null Authorization, unlike getLanguages.
     */
    @GET("infos/user")
    suspend fun getUserInfo(
        @Header("Content-Type") contentType: String,
        @Header("Authorization") authorization: String,
        @Header("User-Agent") userAgent: String
    ): UserInfoResponseDto

    /**
     * Takes the same three headers as getUserInfo but reads the general infos path.
     */
    @GET("infos")
    suspend fun getInfos(
        @Header("Content-Type") contentType: String,
        @Header("Authorization") authorization: String,
        @Header("User-Agent") userAgent: String
    ): InfosResponseDto

    /**
     * The nullable Authorization lets languages be fetched before any login; a null value drops
     * the header.
     */
    @GET("infos/languages")
    suspend fun getLanguages(
        @Header("Content-Type") contentType: String,
        @Header("User-Agent") userAgent: String,
        @Header("Authorization") authorization: String?
    ): LanguagesResponseDto

    /**
     * Every query value is nullable, and Retrofit omits a null query parameter, so only the
     * filters a caller fills in are sent. Int values go out as their decimal text, for example
     * page 2 becomes page=2. The featureId argument is sent under the name id, and foreignOnly
     * under foreign_parts_only.
     */
    @GET("subtitles")
    suspend fun searchSubtitles(
        @Query("imdb_id") imdbId: String?,
        @Query("tmdb_id") tmdbId: String?,
        @Query("parent_imdb_id") parentImdbId: String?,
        @Query("ai_translated") aiTranslated: Int?,
        @Query("parent_feature_id") parentFeatureId: String?,
        @Query("id") featureId: String?,
        @Query("parent_tmdb_id") parentTmdbId: String?,
        @Query("hearing_impaired") hearingImpaired: String?,
        @Query("season_number") seasonNumber: String?,
        @Query("type") type: String?,
        @Query("episode_number") episodeNumber: String?,
        @Query("languages") languages: String?,
        @Query("machine_translated") machineTranslated: String?,
        @Query("order_by") orderBy: String?,
        @Query("order_direction") orderDirection: String?,
        @Query("page") page: Int?,
        @Query("query") query: String?,
        @Query("trusted_sources") trustedSources: String?,
        @Query("foreign_parts_only") foreignOnly: String?,
        @Header("Content-Type") contentType: String,
        @Header("User-Agent") userAgent: String,
        @Header("Authorization") authorization: String
    ): SubtitlesResponseDto

    /**
     * The body names what to download; the reply is a DownloadResponseDto, and the call needs a
     * non-null Authorization.
     */
    @POST("download")
    suspend fun requestDownload(
        @Body body: DownloadRequestDto,
        @Header("Content-Type") contentType: String,
        @Header("User-Agent") userAgent: String,
        @Header("Authorization") authorization: String
    ): DownloadResponseDto
}
