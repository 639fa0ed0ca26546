/*
 * Drives the screen where a user adds a playlist source: a three-page tab pager, URL checks over
 * the network, and starting and stopping an import task. A URL goes from validateUrl or
 * validateUrlInput into resolveUrl, which calls checkUrlAccessible (or checkConnection for XMLTV
 * URLs) and may retry with a second URL. Failures travel as LookupException with a title and a
 * detail, and resolveUrl reads that detail to decide on the retry. startLoading stores the running
 * M3uPlaylistImportTask in loadingTask, which onStop and onBackPressed read; the single-thread
 * executor handed to that task is shut down in onDestroy. onCreate either loads the active
 * playlist directly or schedules a background sync, then builds the form and its D-pad key
 * handling.
 */
package com.albevo.wave_iptv;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.leanback.widget.GeneralHelpers;
import androidx.viewpager2.widget.ViewPager2;

import app.adapters.AvatarAdapter;
import app.callbacks2.DialogDismissListener;
import app.callbacks2.ListenerDispatcher;
import app.core.HttpFetcher;
import app.core.ServerUrls;
import app.core.PlaylistUtils;
import androidx.appcompat.app.AlertDialog;
import app.epg3.ChannelCountTask;
import app.epg3.EmptyMarker;
import app.epg3.KeyHandler;
import app.epg3.LoadParams;
import app.epg3.LookupException;
import app.epg3.LoadingPagerAdapter;
import app.epg3.M3UDialogClickListener;
import app.epg3.M3uLoadClickListener;
import app.epg3.M3uPlaylistImportTask;
import app.epg3.TabFocusRunnable;
import app.epg3.ThrowHelper;
import app.epg3.ValueSupplier;
import app.observer.DeferredObserver;
import app.observer.SourceObserver;
import app.onboarding.callbacks.FocusOnShowListener;
import app.onboarding.callbacks.LatencyCache;
import app.recording.DialogKeyHandler;
import io.reactivex.CompletableObserver;
import io.reactivex.Scheduler;
import io.reactivex.internal.functions.ObjectHelper;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.internal.observers.CallbackCompletableObserver;
import io.reactivex.internal.observers.EmptyCompletableObserver;
import io.reactivex.internal.disposables.DisposableHelper;
import app.sports.KeyNavListener;
import app.sync.SyncImporter;
import app.ui.ChannelSync;
import app.ui.DispatchingConsumer;
import ui.DialogUtils;

import account.SessionManager;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.database.FirebaseDatabase;
import com.albevo.wavetvplayer.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

import stalker.StalkerCallbackHandler;

/**
 * The activity acts as its own EmptyMarker: onCreate passes it to LoadingPagerAdapter twice, and
 * startLoading passes it to M3uPlaylistImportTask both as the first argument and again after
 * loadingMessage.
 */
public class M3ULoadingActivity extends BaseActivity implements EmptyMarker {
    // ViewPager2 Components
    public ViewPager2 viewPager;
    /**
     * The three page fragments are created in onCreate before the pager adapter is set.
     * dispatchKeyEvent uses idFragment and directUrlFragment directly to move focus into their URL
     * fields on pages 1 and 2.
     */
    public QRConnectionFragment qrConnectionFragment;
    public IdFragment idFragment;
    public DirectUrlFragment directUrlFragment;
    public TabLayout tabLayout;
    // Le gestionnaire de session
    public SessionManager session;
    public int selectedTab = 0;
    // Tâche de chargement en cours
    public M3uPlaylistImportTask loadingTask;
    // Bouton pour arrêter le chargement
    public Button stopLoadingButton;
    public LatencyCache dialogHelper;
    // Pattern pour extraire les codes HTTP
    public static final Pattern HTTP_CODE_PATTERN = Pattern.compile(": [1-5][0-9]{2}$");
    public final Handler handler = new Handler();
    // Exécuteur transmis à la tâche de chargement
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    public AvatarAdapter disposables;
    /**
     * -1 means the intent carried no user_id_for_playlist extra. In that case onCreate picks a
     * sync action from the session state instead.
     */
    public long playlistUserId = -1;
    public AppDatabase database;

    // Valide l'URL saisie puis la résout (avec repli éventuel)
    public static String validateUrlInput(M3ULoadingActivity activity, String url) throws LookupException {
        // Validation de base
        if (url == null || url.trim().isEmpty()) {
            throw new LookupException(
                    activity.getString(R.string.text_url_vide),
                    activity.getString(R.string.text_url_ne_peut_pas_etre_vide)
            );
        }
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            throw new LookupException(
                    activity.getString(R.string.text_url_invalide),
                    activity.getString(R.string.text_url_doit_commencer_par_http_ou_https)
            );
        }
        // Unlike validateUrl, a MalformedURLException thrown by new URL here is not mapped to the
        // malformed-URL message. It lands in the generic catch below and is reported as an
        // unexpected error carrying the exception text.
        try {
            String host = new URL(url).getHost();
            if (host == null || host.trim().isEmpty()) {
                throw new LookupException(
                        activity.getString(R.string.text_url_invalide),
                        activity.getString(R.string.text_nom_dhote_invalide)
                );
            }
            String resolvedUrl = activity.resolveUrl(url);
            resolvedUrl.equals(url);
            return resolvedUrl;
        } catch (LookupException e) {
            // A LookupException from the host check or from resolveUrl passes through unchanged,
            // so its title and detail reach the caller. Without this catch, the Exception catch
            // would rewrap it as an unexpected error.
            throw e;
        } catch (Exception e) {
            throw new LookupException(activity.getString(R.string.text_erreur_inattendue),
                    activity.getString(R.string.text_erreur_technique_lors_de_la_validation, e.getMessage()));
        }
    }

    // Vérifier si l'URL est accessible
    public final void checkUrlAccessible(String urlString) throws LookupException {
        // The method succeeds by returning normally and fails only by throwing LookupException;
        // every lower-level exception is mapped in the catches at the end. XMLTV URLs take the
        // simpler checkConnection path. Other URLs are probed by hand so that each redirect can be
        // inspected.
        try {
            URL url = new URL(urlString);

            String host = url.getHost();
            if (host == null || host.trim().isEmpty()) {
                throw new LookupException(getString(R.string.text_url_invalide), getString(R.string.text_nom_dhote_invalide));
            }

            if (isXmltvUrl(url)) {
                checkConnection(url);
                return;
            }

            // Faire une requête pour vérifier la connexion et le code de réponse
            int maxRedirects = 5;
            // redirectCount runs from 0 to 5, so at most six requests are made. Five redirects are
            // followed; a sixth 3xx response leaves the loop and reports too many redirects. Each
            // pass opens a fresh connection for the current url.
            for (int redirectCount = 0; redirectCount <= maxRedirects; redirectCount++) {
                HttpURLConnection connection = null;
                try {
                    // HEAD is tried first so the playlist body is not downloaded. openConnection
                    // disables automatic redirects so that 3xx answers reach the redirect check
                    // below.
                    connection = openConnection(url, "HEAD", false);

                    // On tente d'abord en HEAD, puis on bascule sur GET si nécessaire.
                    int responseCode;
                    // If HEAD fails at the I/O level, the reachability probe decides the result: a
                    // successful probe ends the check as success. Otherwise the URL is retried
                    // once with a GET that asks for only the first byte.
                    try {
                        responseCode = connection.getResponseCode();
                    } catch (IOException headError) {
                        ServerUrls.maskSecrets(url.toString());
                        if (isUrlReachable(url)) {
                            return;
                        }
                        connection.disconnect();
                        connection = openConnection(url, "GET", true);
                        responseCode = connection.getResponseCode();
                    }

                    // Fallback si HEAD est interdit mais GET autorisé
                    if (responseCode == HttpURLConnection.HTTP_BAD_METHOD
                            || responseCode == HttpURLConnection.HTTP_BAD_REQUEST) {
                        // A 405 or 400 answer to HEAD is treated as the server refusing the method
                        // rather than the resource. A one-byte GET is sent instead, and its status
                        // replaces the HEAD status.
                        connection.disconnect();
                        connection = openConnection(url, "GET", true);
                        responseCode = connection.getResponseCode();
                    }

                    // A relative Location is resolved against the current url: "/new" on a URL
                    // whose path is "/old" keeps the scheme and host and replaces the path. The
                    // finally block still disconnects before the next pass.
                    if (responseCode >= 300 && responseCode < 400) {
                        String redirectLocation = connection.getHeaderField("Location");
                        if (redirectLocation == null || redirectLocation.trim().isEmpty()) {
                            throw new LookupException(getString(R.string.text_erreur_de_connexion),
                                    getString(R.string.text_erreur_technique, "Redirect sans destination"));
                        }

                        url = new URL(url, redirectLocation);
                        continue;
                    }

                    // Succès : codes 2xx
                    if (responseCode >= 200 && responseCode < 400) {
                        // 3xx was handled above, so only 2xx reaches here, including 206 from the
                        // one-byte GET. The content-type test does not change the outcome: success
                        // is returned whatever the type.
                        String contentType = connection.getContentType();
                        String normalizedType = contentType != null ? contentType.toLowerCase(Locale.ROOT) : null;
                        boolean looksPlaylist = normalizedType == null
                                || normalizedType.contains("text")
                                || normalizedType.contains("application/octet-stream")
                                || normalizedType.contains("video/x-mpegurl")
                                || normalizedType.contains("application/x-mpegurl");

                        return;
                    }

                    // Accès refusé ou bloqué : vérifier si l'URL reste joignable
                    if (responseCode == HttpURLConnection.HTTP_UNAUTHORIZED ||
                            responseCode == HttpURLConnection.HTTP_FORBIDDEN
                            || HttpFetcher.isLegalBlockStatus(responseCode)) {
                        // 401, 403 and the statuses HttpFetcher.isLegalBlockStatus accepts count
                        // as success when the separate probe can still reach the URL. Otherwise
                        // they fall through to the generic error.
                        String.valueOf(responseCode);
                        if (isUrlReachable(url)) {
                            return;
                        }
                    }

                    // Every other status ends here, including other 4xx and 5xx codes and -1,
                    // which HttpURLConnection returns when the response is not valid HTTP. The
                    // code is formatted into both the message and the detail that resolveUrl later
                    // inspects.
                    String errorMessage = getString(R.string.text_url_non_accessible, responseCode);
                    String errorDetail = getString(R.string.text_code_reponse_http, responseCode);
                    throw new LookupException(errorMessage, errorDetail);
                } finally {
                    // Runs on every exit from the pass, including the continue for redirects and
                    // the early returns, so no connection stays open between passes. Earlier HEAD
                    // connections were already disconnected before being replaced by a GET.
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }

            // Reached only after six 3xx responses in a row.
            throw new LookupException(getString(R.string.text_erreur_de_connexion),
                    getString(R.string.text_erreur_technique, "Too many redirects"));
        } catch (MalformedURLException e) {
            // UnknownHostException, ConnectException and SocketTimeoutException are IOException
            // subclasses. They must stay before the IOException catch to keep their specific
            // messages.
            throw new LookupException(getString(R.string.text_url_mal_formee),
                    getString(R.string.text_format_url_invalide, e.getMessage()));
        } catch (UnknownHostException e) {
            throw new LookupException(getString(R.string.text_serveur_introuvable),
                    getString(R.string.text_impossible_de_resoudre_le_nom_dhote, e.getMessage()));
        } catch (ConnectException e) {
            throw new LookupException(getString(R.string.text_connexion_refusee),
                    getString(R.string.text_impossible_de_se_connecter_au_serveur, e.getMessage()));
        } catch (SocketTimeoutException e) {
            throw new LookupException(getString(R.string.text_delai_depasse),
                    getString(R.string.text_delai_de_connexion_depasse, e.getMessage()));
        } catch (IOException e) {
            throw new LookupException(getString(R.string.text_erreur_de_connexion),
                    getString(R.string.text_erreur_lors_de_la_verification_de_lurl, e.getMessage()));
        } catch (LookupException e) {
            // Errors raised inside the try are rethrown as they are; otherwise the Exception catch
            // below would wrap them as unexpected errors.
            throw e; // Relancer les exceptions personnalisées
        } catch (Exception e) {
            throw new LookupException(getString(R.string.text_erreur_inattendue),
                    getString(R.string.text_erreur_technique_lors_de_la_validation, e.getMessage()));
        }
    }

    /**
     * Vérifie une URL XMLTV par une requête GET simple qui suit les redirections.
     */
    public final void checkConnection(URL url) throws LookupException {
        // Unlike the manual loop in checkUrlAccessible, this path lets HttpURLConnection follow
        // redirects itself. It sends a plain GET with 5-second connect and read timeouts.
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) url.openConnection();
            connection.setInstanceFollowRedirects(true);
            connection.setRequestMethod("GET");
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Android; Mobile; rv:13.0) Gecko/13.0 Firefox/13.0");

            int responseCode = connection.getResponseCode();
            // Any 2xx or 3xx counts as success. A 3xx can still appear when the connection does
            // not follow a redirect itself, such as one switching between http and https. Both
            // branches disconnect and return, so the content type does not change the result.
            if (responseCode >= 200 && responseCode < 400) {
                String contentType = connection.getContentType();
                if (contentType != null && (contentType.toLowerCase(Locale.ROOT).contains("xml")
                        || contentType.toLowerCase(Locale.ROOT).contains("text")
                        || contentType.toLowerCase(Locale.ROOT).contains("application/octet-stream"))) {
                    connection.disconnect();
                    return;
                }
                connection.disconnect();
                return;
            }

            if (connection != null) {
                connection.disconnect();
            }

            // A legal-block status is accepted if the independent probe reaches the URL. Otherwise
            // it falls into one of the branches below according to its value.
            if (HttpFetcher.isLegalBlockStatus(responseCode)) {
                String.valueOf(responseCode);
                if (isUrlReachable(url)) {
                    return;
                }
            }

            // Maps the status to a user message: 401 or 403 to access denied, 404 to invalid URL,
            // 500 and above to server not found, and anything else (for example 402 or 410) to a
            // generic connection error. resolveUrl looks for "401/403" and "404" in these details.
            if (responseCode == HttpURLConnection.HTTP_UNAUTHORIZED ||
                    responseCode == HttpURLConnection.HTTP_FORBIDDEN) {
                throw new LookupException(getString(R.string.text_acces_refuse_par_le_serveur), getString(R.string.text_erreur_technique, "401/403"));
            } else if (responseCode == HttpURLConnection.HTTP_NOT_FOUND) {
                throw new LookupException(getString(R.string.text_url_invalide), getString(R.string.text_erreur_technique, "404"));
            } else if (responseCode >= 500) {
                throw new LookupException(getString(R.string.text_serveur_introuvable), getString(R.string.text_erreur_technique, String.valueOf(responseCode)));
            } else {
                throw new LookupException(getString(R.string.text_erreur_de_connexion), getString(R.string.text_erreur_technique, String.valueOf(responseCode)));
            }

        } catch (UnknownHostException e) {
            // The host name, not the exception text, goes into this detail. A
            // MalformedURLException is an IOException and is reported by the last catch.
            throw new LookupException(getString(R.string.text_serveur_introuvable), getString(R.string.text_impossible_de_resoudre_le_nom_dhote, url.getHost()));
        } catch (SocketTimeoutException e) {
            throw new LookupException(getString(R.string.text_delai_depasse), getString(R.string.text_delai_de_connexion_depasse, e.getMessage()));
        } catch (IOException e) {
            throw new LookupException(getString(R.string.text_erreur_de_connexion), getString(R.string.text_erreur_lors_de_la_verification_de_lurl, e.getMessage()));
        }
    }

    /**
     * Shows the loading modal, then builds an import task and starts it with the progress bar and
     * message view looked up here. The modal and the Stop button are null-checked; the other two
     * views are passed on as found.
     */
    public final void startLoading(String username, String password, String baseUrl, String dns, String fac, String m3uLink, long selectedUserId) {
        // Activer le modal
        View modal = findViewById(R.id.loadingModal);
        ProgressBar progressBar = findViewById(R.id.progressBar);
        TextView loadingMessage = findViewById(R.id.loadingMessage);
        stopLoadingButton = findViewById(R.id.btnStopLoading);

        if (modal != null) {
            modal.setVisibility(View.VISIBLE);
        }

        // Posting the focus request lets it run after the current UI work, once the Stop button
        // has been made visible.
        if (stopLoadingButton != null) {
            stopLoadingButton.setVisibility(View.VISIBLE);
            // Focus sur le bouton Stop pour la navigation TV
            stopLoadingButton.post(new TabFocusRunnable(this, 4));
        }

        // Lancer la nouvelle tâche de chargement
        M3uPlaylistImportTask newTask = new M3uPlaylistImportTask(this, database, session, progressBar, loadingMessage, this, executor);
        // LoadParams takes password first, then baseUrl, username, dns, fac and m3uLink, which
        // differs from this method's parameter order. playlistId is assigned separately from
        // selectedUserId.
        LoadParams params = new LoadParams(password, baseUrl, username, dns, fac, m3uLink);
        params.playlistId = selectedUserId;
        // The field is set before execute so that onStop and onBackPressed see the running task. A
        // task previously stored here is replaced, not stopped.
        this.loadingTask = newTask;
        newTask.execute(params);
    }

    /**
     * Shown by onBackPressed while a load is running. Cancel only dismisses the dialog. Confirm is
     * handled by M3UDialogClickListener, which receives this activity and the dialog.
     * FocusOnShowListener receives the Cancel button.
     */
    public final void showStopLoadingDialog() {
        // Créer ET afficher immédiatement le dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(DialogUtils.themedContext(0, this));
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_stop_loading_confirmation, null);
        builder.setView(dialogView);

        Button btnCancel = dialogView.findViewById(R.id.btnCancel);
        Button btnConfirm = dialogView.findViewById(R.id.btnConfirm);

        FocusOnShowListener focusListener = new FocusOnShowListener(btnCancel, 4);

        AlertDialog dialog = builder.create();
        DialogUtils.setupDialog(dialog, focusListener);
        btnCancel.setOnClickListener(new DialogDismissListener(dialog, 6));
        btnConfirm.setOnClickListener(new M3UDialogClickListener(this, dialog, 0));
        // Because the dialog is not cancelable, neither Back nor an outside touch closes it; the
        // user must press one of the two buttons.
        dialog.setCancelable(false); // Empêcher la fermeture accidentelle
        dialog.show();
    }

    /**
     * Only a task in RUNNING state is flagged, and the task's own cancelled field is set rather
     * than calling AsyncTask.cancel, so what stops depends on the task reading that field. A
     * pending or finished task is left alone.
     */
    @Override
    public final void onStop() {
        super.onStop();
        // Annuler la tâche de chargement
        if (loadingTask != null && loadingTask.getStatus() == AsyncTask.Status.RUNNING) {
           loadingTask.cancelled = true;
        }
    }

    /**
     * shutdown lets work already submitted finish but rejects new submissions.
     */
    @Override
    public final void onDestroy() {
        super.onDestroy();
        executor.shutdown();
    }

    /**
     * Builds a one-button error dialog from dialog_validation_error. The null checks let the
     * dialog still show if the layout lacks the text view or the OK button. Back closes it because
     * it is cancelable, while outside touches do not; key events also go to DialogKeyHandler.
     */
    public final void showValidationError(String errorMessage) {
        // Créer ET afficher immédiatement le dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(DialogUtils.themedContext(0, this));
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_validation_error, null);
        builder.setView(dialogView);

        // Configurer les composants explicitement
        TextView tvErrorMessage = dialogView.findViewById(R.id.tvErrorMessage);
        Button btnOk = dialogView.findViewById(R.id.btnOk);

        if (tvErrorMessage != null) {
            tvErrorMessage.setText(errorMessage);
        }

        FocusOnShowListener focusListener = new FocusOnShowListener(btnOk, 5);

        AlertDialog dialog = builder.create();
        DialogUtils.setupDialog(dialog, focusListener);

        if (btnOk != null) {
            btnOk.setOnClickListener(new DialogDismissListener(dialog, 7));
        }

        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false); // Obligé de cliquer sur OK pour fermer
        dialog.setOnKeyListener(new DialogKeyHandler(dialog, 2));
        dialog.show();
    }

    // Méthode pour résoudre l'URL avec fallback HTTPS
    public final String resolveUrl(String originalUrl) throws LookupException {
        // Vérifier que l'URL commence par http:// ou https://
        if (!originalUrl.startsWith("http://") && !originalUrl.startsWith("https://")) {
            // Tries the URL as given first. On failure, a second URL from
            // ServerUrls.normalizeHttps is tried, but only for https input whose error detail
            // carries no explicit HTTP status. Like checkUrlAccessible, this blocks on network
            // I/O.
            throw new LookupException(
                    getString(R.string.text_url_invalide),
                    getString(R.string.text_url_doit_commencer_par_http_ou_https)
            );
        }
        try {
            // Tester l'URL originale d'abord
            checkUrlAccessible(originalUrl);
            return originalUrl;
        } catch (LookupException e) {
            // Déterminer si l'erreur justifie une tentative de repli HTTPS.
            boolean shouldTryFallback = false;

            // For http input, shouldTryFallback stays false and the original error is rethrown at
            // the end. For https input, a detail such as "...: 404" or "401/403" means the server
            // did answer, so no fallback is tried.
            if (originalUrl.startsWith("https://")) {
                // Pas de repli si l'erreur contient un code HTTP explicite (Ex: 401, 404)
                String lower = e.detail != null ? e.detail.toLowerCase(Locale.ROOT) : null;
                // A status ending the detail ("HTTP response code: 500", "Technical error: 404")
                // blocks the fallback; a port or address inside an exception message does not.
                // A null detail always allows the fallback.
                shouldTryFallback = lower == null
                        || !(lower.contains("401/403") || lower.contains("404") || HTTP_CODE_PATTERN.matcher(lower).find());
            }

            // Si on doit tenter un fallback HTTPS
            if (shouldTryFallback) {

                String fallbackUrl = ServerUrls.normalizeHttps(originalUrl);
                // If normalizeHttps yields null or the same string, there is nothing different to
                // try, so the first error is rethrown.
                if (fallbackUrl == null || fallbackUrl.equals(originalUrl)) {
                    throw e;
                }
                ServerUrls.maskSecrets(originalUrl);
                ServerUrls.maskSecrets(fallbackUrl);

                // Tester l'URL convertie en HTTP
                checkUrlAccessible(fallbackUrl);
                // Reached only if the fallback check did not throw. If the fallback fails, its own
                // LookupException propagates instead of the original one.
                ServerUrls.maskSecrets(fallbackUrl);
                return fallbackUrl;
            }

            // An https URL whose error carried an explicit status ends here. It gets the dedicated
            // HTTPS error in place of the original title and detail.
            if (originalUrl.startsWith("https://")) {
                throw new LookupException(
                        getString(R.string.text_erreur_connexion_https),
                        getString(R.string.text_erreur_https_details)
                );
            }
            throw e;
        }
    }

    /**
     * Reachable means HttpFetcher.probeUrl returned without an IOException. Other exception types
     * are not caught here and propagate to the caller.
     */
    public static boolean isUrlReachable(URL url) {
        try {
            HttpFetcher.probeUrl(url.toString());
            ServerUrls.maskSecrets(url.toString());
            return true;
        } catch (IOException e) {
            ServerUrls.maskSecrets(url.toString());
            return false;
        }
    }

    /**
     * Returns an open body stream, which the caller must close, by one of three paths: a legacy
     * stream when the custom-DNS app-op check passes, an auto-redirect GET for XMLTV URLs, or a
     * manual redirect loop otherwise. All paths use 5-second connect and read timeouts.
     */
    public static InputStream openStreamFollowingRedirects(M3ULoadingActivity activity, URL url) throws IOException {
        if (GeneralHelpers.Companion.checkAppOpPermissionDnsCustom(activity.getApplicationContext())) {
            return HttpFetcher.openLegacyStream(5000, 5000, url.toString());
        }
        // Pour les URL XMLTV, on lit directement en suivant les redirections
        if (isXmltvUrl(url)) {
            // Here the connection follows redirects itself, and getInputStream throws an
            // IOException for error statuses, so no status check is made.
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setInstanceFollowRedirects(true);
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Android; Mobile; rv:13.0) Gecko/13.0 Firefox/13.0");
            return connection.getInputStream();
        }

        int maxRedirects = 5;
        URL currentUrl = url;

        // redirectCount runs from 0 to 5, so at most six requests are sent before the
        // too-many-redirects report.
        for (int redirectCount = 0; redirectCount <= maxRedirects; redirectCount++) {
            HttpURLConnection connection = (HttpURLConnection) currentUrl.openConnection();
            connection.setInstanceFollowRedirects(false);
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Android; Mobile; rv:13.0) Gecko/13.0 Firefox/13.0");
            // Setting Accept-Encoding by hand means the platform connection does not decompress
            // gzip itself, so the stream is returned as the server encoded it.
            connection.setRequestProperty("Accept-Encoding", "gzip");

            int responseCode = connection.getResponseCode();
            // The Location is read before disconnecting. A relative target is resolved against the
            // current URL, not the one first passed in.
            if (responseCode >= 300 && responseCode < 400) {
                String redirectLocation = connection.getHeaderField("Location");
                connection.disconnect();
                if (redirectLocation == null || redirectLocation.trim().isEmpty()) {
                    StalkerCallbackHandler.throwIoException(currentUrl, "Redirect without Location header when fetching ");
                    return null;
                }
                currentUrl = new URL(currentUrl, redirectLocation);
                continue;
            }

            // Any status of 400 or more becomes an IOException naming the code and the URL that
            // produced it, for example "HTTP 404 while fetching" followed by the redirected URL.
            if (responseCode >= 400) {
                connection.disconnect();
                throw new IOException("HTTP " + responseCode + " while fetching " + currentUrl);
            }

            // On success the connection is not disconnected; it stays open behind the stream until
            // the caller closes it.
            return connection.getInputStream();
        }

        // After six redirect responses, the originally requested URL, not the last one, is
        // reported with this message prefix.
        StalkerCallbackHandler.throwIoException(url, "Too many redirects while fetching ");
        return null;
    }

    /**
     * Case-insensitive substring test on the path, then on the query; the host is not examined. A
     * path like "/xmltv.php" or a query like "type=XMLTV" matches, while a host named xmltv does
     * not.
     */
    public static boolean isXmltvUrl(URL url) {
        String path = url.getPath();
        if (path != null && path.toLowerCase(Locale.ROOT).contains("xmltv")) {
            return true;
        }
        String query = url.getQuery();
        return query != null && query.toLowerCase(Locale.ROOT).contains("xmltv");
    }

    /**
     * Prepares the request but does not send it; the first getResponseCode call connects.
     * Redirects are never followed, so callers see 3xx statuses and handle Location themselves.
     */
    public static HttpURLConnection openConnection(URL url, String method, boolean fallbackProbe) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setInstanceFollowRedirects(false);
        connection.setRequestMethod(method);
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(5000);
        connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Android; Mobile; rv:13.0) Gecko/13.0 Firefox/13.0");
        // Connection: close and Accept-Encoding: identity request a non-reused, uncompressed
        // exchange for each probe.
        connection.setRequestProperty("Connection", "close");
        connection.setRequestProperty("Accept-Encoding", "identity");
        // With fallbackProbe, a GET asks for only the first byte. A server honouring Range answers
        // 206, which checkUrlAccessible counts as success, instead of sending the whole playlist.
        if (fallbackProbe) {
            connection.setRequestProperty("Range", "bytes=0-0");
        }
        return connection;
    }

    /**
     * Navigation D-PAD sur TV : un appui sur BAS alors que le focus est dans le TabLayout
     * envoie le focus vers le champ de saisie du fragment affiché (onglets 1 et 2).
     */
    @Override
    public final boolean dispatchKeyEvent(KeyEvent e) {
        // Only a DPAD_DOWN key-down is intercepted; key-up events and other keys go straight to
        // default dispatch. The focused view must be the TabLayout itself or one of its
        // descendants. If it is neither, or there is no focus or no TabLayout, default dispatch
        // handles the key.
        if (e.getAction() == KeyEvent.ACTION_DOWN && e.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN) {
            // Si NON sur le tab pour l'instant :
            View current = getCurrentFocus();
            if (current != tabLayout) {
                if (tabLayout != null && current != null) {
                    // Vérifier que le focus se trouve à l'intérieur du TabLayout.
                    if (tabLayout != current.getParent()) {
                        ViewGroup parent = (ViewGroup) current.getParent();
                        // Climbs ancestors until it reaches the TabLayout or a parent that is not
                        // a ViewGroup. A focused tab view starts at the tab strip and reaches the
                        // TabLayout in one step.
                        while (parent != null && parent != tabLayout) {
                            if (parent.getParent() instanceof ViewGroup) {
                                parent = (ViewGroup) parent.getParent();
                            } else {
                                break;
                            }
                        }

                        // The empty branch means focus is inside the TabLayout, so execution
                        // continues to the page switch.
                        if (parent == tabLayout) {
                        } else {
                            return super.dispatchKeyEvent(e);
                        }
                    }
                } else {
                    return super.dispatchKeyEvent(e);
                }
            }

            // Forcer le navigation DPAD bas vers le champ de saisie de l'utilisateur selon l'onglet choisi
            int current2 = viewPager.getCurrentItem();
            // Returning true consumes the key so default focus search does not also move focus.
            // Page 0, or a missing fragment, falls through to default dispatch.
            switch (current2) {
                case 1: {
                    if (idFragment != null) {
                        idFragment.requestUrlFocus();
                        return true;
                    }
                    break;
                }
                case 2: {
                    if (directUrlFragment != null) {
                        directUrlFragment.requestUrlFocus();
                        return true;
                    }
                    break;
                }
                case 0:
                default: {
                }
            }
        }
        return super.dispatchKeyEvent(e);
    }

    @Override
    public final void onBackPressed() {
        // While a load runs, Back asks for confirmation instead of leaving. In any other state,
        // including a finished or never-started task, the default Back behaviour applies.
        if (loadingTask != null && loadingTask.getStatus() == AsyncTask.Status.RUNNING) {
            showStopLoadingDialog();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // onCreate has three outcomes. With the LOAD_CONTENT_FOR_ACTIVE_PLAYLIST extra, the form
        // is hidden and the active playlist is loaded directly. Otherwise, when no user id was
        // passed, a background sync is scheduled; then, unless the activity is finishing, the
        // tabbed form is rebuilt and wired.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.m3u_loading_screen);
        // Initialiser le gestionnaire de session
        session = SessionManager.getInstance(this);
        dialogHelper = new LatencyCache(this);

        tabLayout = findViewById(R.id.tabLayout);
        viewPager = findViewById(R.id.viewPager);

        // Initiate fragments
        qrConnectionFragment = new QRConnectionFragment();
        idFragment = new IdFragment();
        directUrlFragment = new DirectUrlFragment();

        // The adapter is set and the tabs attached here, then again further down with a fresh
        // adapter and ChannelCountTask mode 3. The second setup is the one that stays in place.
        LoadingPagerAdapter pagerAdapter = new LoadingPagerAdapter(this, this);
        viewPager.setAdapter(pagerAdapter);
        ChannelSync ChannelSync = new ChannelSync(tabLayout, viewPager, new ChannelCountTask(this, 2));
        ChannelSync.attach();

        ProgressBar progressBar2 = findViewById(R.id.progressBar);
        TextView loadingMessage = findViewById(R.id.loadingMessage);
        Button loadButton = findViewById(R.id.btnLoad);
        stopLoadingButton = findViewById(R.id.btnStopLoading);


        // Références Firebase
        FirebaseDatabase.getInstance("https://realtime-db.example/").getReference().child("m3uLinks");
        // database must be assigned before startLoading runs, since that method passes it to the
        // import task.
        database = AppDatabase.getInstance(getApplicationContext());

        // Chargement direct du contenu de la playlist active
        if (getIntent().getBooleanExtra("LOAD_CONTENT_FOR_ACTIVE_PLAYLIST", false)) {
            // The form is hidden on this direct-load path. The branch always returns, so none of
            // the form setup below runs.
            findViewById(R.id.mainCard).setVisibility(View.GONE);
            findViewById(R.id.tabLayout).setVisibility(View.GONE);
            findViewById(R.id.viewPager).setVisibility(View.GONE);
            findViewById(R.id.btnLoad).setVisibility(View.GONE);
            long userId = session.getActiveUserId();
            long playlistId = session.getActivePlaylistId();

            // Both ids must be set, since -1 means none. ValueSupplier runs through supplyAsync,
            // and thenAccept runs DispatchingConsumer on whichever thread completes it, not
            // necessarily the main thread.
            if (userId != -1 && playlistId != -1) {
                CompletableFuture.supplyAsync( new ValueSupplier(this, playlistId, 1))
                        .thenAccept( new DispatchingConsumer(this, playlistId));
            } else {
                // Without a valid session there is nothing to load, so a toast is shown and the
                // activity finishes.
                PlaylistUtils.makeWaveToast(this, getString(R.string.toast_erreur_session_invalide_veuillez_relancer_lapplica), 1).show();
                finish();
            }
            return;
        }

        // ID de l'utilisateur éventuellement transmis dans l'intent
        playlistUserId = getIntent().getLongExtra("user_id_for_playlist", -1);

        // Aucun utilisateur transmis : action planifiée selon l'état de la session
        if (playlistUserId == -1) {
            SessionManager sessionManager = session;
            // With an active user and playlist, ChannelCountTask mode 1 runs as the source with an
            // EmptyCompletableObserver, which ignores completion and sends errors to
            // RxJavaPlugins. Otherwise mode 0 runs with ThrowHelper callbacks.
            if (sessionManager.getActiveUserId() != -1 && sessionManager.getActivePlaylistId() != -1) {
                ChannelCountTask action = new ChannelCountTask(this, 1);
                SyncImporter source = new SyncImporter(action);
                Scheduler scheduler = Schedulers.io();
                ObjectHelper.requireNonNull(scheduler, "scheduler is null");
                Scheduler observeScheduler = AndroidSchedulers.mainThread();
                EmptyCompletableObserver emptyObserver = new EmptyCompletableObserver();
                try {
                    // The SyncImporter source is wrapped by SourceObserver, which reports to
                    // DeferredObserver, which is given the main-thread scheduler and the final
                    // observer. The source work is scheduled on the IO scheduler, and the handle
                    // from scheduleDirect is placed in sourceObserver.tasks.
                    DeferredObserver deferredObserver = new DeferredObserver(emptyObserver, observeScheduler);
                    try {
                        SourceObserver sourceObserver = new SourceObserver(deferredObserver, source);
                        deferredObserver.onSubscribe(sourceObserver);
                        Disposable handle = scheduler.scheduleDirect(sourceObserver);
                        DisposableHelper.replace(sourceObserver.tasks, handle);
                    } catch (NullPointerException e) {
                        // A NullPointerException passes through unchanged. Other throwables are
                        // rethrown if fatal; otherwise they are reported to RxJavaPlugins and
                        // rethrown as the cause of a new NullPointerException.
                        throw e;
                    } catch (Throwable e) {
                        Exceptions.throwIfFatal(e);
                        RxJavaPlugins.onError(e);
                        NullPointerException npe = new NullPointerException("Actually not, but can't pass out an exception otherwise...");
                        npe.initCause(e);
                        throw npe;
                    }
                } catch (NullPointerException e) {
                    // The outer handler applies the same rule to failures raised while building
                    // DeferredObserver.
                    throw e;
                } catch (Throwable e) {
                    Exceptions.throwIfFatal(e);
                    RxJavaPlugins.onError(e);
                    NullPointerException npe = new NullPointerException("Actually not, but can't pass out an exception otherwise...");
                    npe.initCause(e);
                    throw npe;
                }
            } else {
                ChannelCountTask action = new ChannelCountTask(this, 0);
                SyncImporter source = new SyncImporter(action);
                Scheduler scheduler = Schedulers.io();
                ObjectHelper.requireNonNull(scheduler, "scheduler is null");
                Scheduler observeScheduler = AndroidSchedulers.mainThread();
                // completeHandler (mode 1) and errorHandler (mode 2) are passed to
                // CallbackCompletableObserver in error-then-complete order, which is the order its
                // constructor expects.
                ThrowHelper completeHandler = new ThrowHelper(1);
                ThrowHelper errorHandler = new ThrowHelper(2);
                CallbackCompletableObserver callbackObserver = new CallbackCompletableObserver(errorHandler, completeHandler);
                try {
                    CompletableObserver deferredObserver = new DeferredObserver(callbackObserver, observeScheduler);
                    try {
                        SourceObserver sourceObserver = new SourceObserver(deferredObserver, source);
                        deferredObserver.onSubscribe(sourceObserver);
                        Disposable handle = scheduler.scheduleDirect(sourceObserver);
                        DisposableHelper.replace(sourceObserver.tasks, handle);
                    } catch (NullPointerException e) {
                        throw e;
                    } catch (Throwable e) {
                        Exceptions.throwIfFatal(e);
                        RxJavaPlugins.onError(e);
                        NullPointerException npe = new NullPointerException("Actually not, but can't pass out an exception otherwise...");
                        npe.initCause(e);
                        throw npe;
                    }
                } catch (NullPointerException e) {
                    throw e;
                } catch (Throwable e) {
                    Exceptions.throwIfFatal(e);
                    RxJavaPlugins.onError(e);
                    NullPointerException npe = new NullPointerException("Actually not, but can't pass out an exception otherwise...");
                    npe.initCause(e);
                    throw npe;
                }
            }
        }
        // If the activity is already finishing at this point, the whole form setup is skipped.
        if (isFinishing()) {
            return;
        }

        // --- Restauration de la vue : Réaffecter TOUS les findViewById ---
        View mainCard = findViewById(R.id.mainCard);
        mainCard.setVisibility(View.VISIBLE);

        tabLayout = findViewById(R.id.tabLayout);
        viewPager = findViewById(R.id.viewPager);

        // Recréer les fragments si nécessaire
        if (qrConnectionFragment == null) {
            // These null checks keep the fragments created earlier in this method; a new one is
            // made only if its field is null.
            qrConnectionFragment = new QRConnectionFragment();
        }
        if (idFragment == null) {
            idFragment = new IdFragment();
        }
        if (directUrlFragment == null) {
            directUrlFragment = new DirectUrlFragment();
        }

        // The fresh adapter replaces the first one, and ChannelSync with mode 3 is attached.
        // ListenerDispatcher mode 3 then handles page changes, and updateLoadButtonText(0) sets
        // the label for page 0, which the pager shows first.
        LoadingPagerAdapter newPagerAdapter = new LoadingPagerAdapter(this, this);
        viewPager.setAdapter(newPagerAdapter);
        ChannelSync ChannelSync2 = new ChannelSync(tabLayout, viewPager, new ChannelCountTask(this, 3));

        ChannelSync2.attach();

        viewPager.registerOnPageChangeCallback(new ListenerDispatcher(this, 3));
        updateLoadButtonText(0); // Mettre à jour le texte du bouton selon l'onglet

        // 4. Récupérer les références aux vues
        ProgressBar progressBar = findViewById(R.id.progressBar);
        TextView loadingMessage2 = findViewById(R.id.loadingMessage);
        Button loadButton2 = findViewById(R.id.btnLoad);

        // Cacher le bouton de chargement
        if (loadButton2 != null) {
            // The Load button is hidden, yet its click and key listeners are still attached below.
            loadButton2.setVisibility(View.GONE);
        }
        stopLoadingButton = findViewById(R.id.btnStopLoading);

        // --- 5. Configurer les écouteurs ---
        if (loadButton2 != null) {
            loadButton2.setOnClickListener(new M3uLoadClickListener(this, 1));
            loadButton2.setOnKeyListener(new KeyHandler(this, 3));
        }

        if (stopLoadingButton != null) {
            stopLoadingButton.setOnClickListener(new M3uLoadClickListener(this, 2));
        }

        // Posting defers TabFocusRunnable mode 3 until the pager's pending UI work has run.
        viewPager.post(new TabFocusRunnable(this, 3));
        // TabLayout's first child is the tab strip, and each tab view sits in it at its tab's
        // position. The bounds check skips a tab with no matching view, for example if the strip
        // has fewer children than getTabCount. Each view found gets a KeyNavListener with its
        // index i.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            View tabView = null;
            if (tab != null) {
                ViewGroup tabStrip = (ViewGroup) tabLayout.getChildAt(0);
                if (tabStrip != null) {
                    if (tab.getPosition() < tabStrip.getChildCount()) {
                        tabView = tabStrip.getChildAt(tab.getPosition());
                    }
                }
            }
            if (tabView != null) {
                tabView.setOnKeyListener(new KeyNavListener(this, i, 2));
            }
        }
    }

    /**
     * Page 0 shows the generate-code label and every other page shows the load-playlist label. A
     * layout without btnLoad is ignored.
     */
    public final void updateLoadButtonText(int position) {
        Button loadButton3 = findViewById(R.id.btnLoad);
        if (loadButton3 != null) {
            if (position == 0) { // Onglet Code QR (position 0)
                loadButton3.setText(getString(R.string.btn_generate_code));
            } else {
                loadButton3.setText(getString(R.string.ui_load_playlist));
            }
        }
    }

    public final void validateUrl(String url) throws LookupException {
        // 1. Vérifier si l'URL est vide
        if (url == null || url.trim().isEmpty()) {
            throw new LookupException(
                    getString(R.string.text_url_vide),
                    getString(R.string.text_url_ne_peut_pas_etre_vide)
            );
        }

        // 2. Vérifier le format de base
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            throw new LookupException(
                    getString(R.string.text_url_invalide),
                    getString(R.string.text_url_doit_commencer_par_http_ou_https)
            );
        }

        // 3. Vérifier la structure de l'URL
        try {
            URL urlObj = new URL(url);

            // Vérifier l'hôte
            String host = urlObj.getHost();
            if (host == null || host.trim().isEmpty()) {
                throw new LookupException(
                        getString(R.string.text_url_invalide),
                        getString(R.string.text_nom_dhote_invalide)
                );
            }

        } catch (MalformedURLException e) {
            throw new LookupException(
                    getString(R.string.text_url_mal_formee),
                    getString(R.string.text_format_url_invalide, e.getMessage())
            );
        }
    }
}
