// Roles of ForwardingCallback that nothing in this tree builds: performRequest (tag 29, the transport
// backend request, built only by the set-apart PlaylistDao_ImplUnbuiltKinds) and onDragHandleClick
// (voiceInputPending.OptionListener, a BottomSheetDragHandleView target nothing passes); set apart as they are, out of the build.
package app.callbacks2;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import androidx.media3.exoplayer.mediacodec.MediaCodecInfo;
import androidx.media3.exoplayer.mediacodec.MediaCodecSelector;
import androidx.media3.exoplayer.mediacodec.MediaCodecUtil;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDragHandleView;
import com.google.firebase.encoders.EncodingException;
import com.google.android.datatransport.runtime.logging.Logging;
import com.google.crypto.tink.shaded.protobuf.BackendResponse;
import com.albevo.wave_iptv.ActorDetailsActivity;
import com.albevo.wave_iptv.AddEditProfileActivity;
import com.albevo.wave_iptv.ChaineTVDao;
import com.albevo.wave_iptv.ChannelVisibilityListFragment;
import com.albevo.wave_iptv.ChannelVisibilityManagementFragment;
import com.albevo.wave_iptv.EpgFragment;
import com.albevo.wave_iptv.EpisodeDao;
import com.albevo.wave_iptv.FilmDao;
import com.albevo.wave_iptv.LoginActivity;
import com.albevo.wave_iptv.M3ULoadingActivity;
import com.albevo.wave_iptv.SerieDao;
import com.albevo.wave_iptv.StaticMenuPreferencesFragment;
import com.albevo.wave_iptv.VideoPlayerActivity;
import com.albevo.wave_iptv.onboarding.slides.ConnectionMenuSlideFragment;
import com.albevo.wave_iptv.jalmevan.JalmeVanActivity;
import com.albevo.wave_iptv.jalmevan.JalmeVanViewModel;
import com.albevo.wave_iptv.ui.activities.PremiumTrialPresentationActivity;
import com.albevo.wave_iptv.ui.activities.ServerUrlManagementActivity;
import com.albevo.wave_iptv.ui.dialogs.EditEpgSourceDialogFragment;
import com.albevo.wave_iptv.ui.dialogs.ServerUrlEditorDialogFragment;
import com.albevo.wave_iptv.ui.fragments.CloudSyncFragment;
import com.albevo.wave_iptv.viewmodels.AddEditProfileViewModel;
import com.albevo.wave_iptv.viewmodels.CloudSyncViewModel;
import com.albevo.wave_iptv.viewmodels.PremiumTrialViewModel;
import com.albevo.wavetvplayer.R;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import kotlin.text.Regex;
import app.adapters.OnItemSelectListener;
import app.adapters.ServerUrlAdapter;
import app.adapters.ServerUrlEntry;
import app.cache2.ChannelLoader;
import app.cache2.ListConsumer;
import app.cache2.RecordBatchConsumer;
import app.cache2.ListTransform;
import app.callbacks.FocusRequester;
import app.database.adapters.AppDaoImpl;
import app.dispatch2.PlaylistUpdater;
import app.epg3.EpgSessionCallback;
import app.epg3.IndexListener;
import app.epg3.M3uPlaylistImportTask;
import app.epg3.SearchResultAdapter;
import io.reactivex.functions.Consumer;
import app.grid.ItemSelectListener;
import app.http.Http1Codec;
import app.onboarding.callbacks.IntroPlaylistImportTask;
import app.playlist.AddEditProfileTask;
import app.ui2.ActionRunnable;
import app.ui2.BackupRestoreController;
import app.ui2.DialogFocusTask;
import app.ui2.EditFocusRunnable;
import account.SessionManager;
import app.core.PlaylistUtils;
import com.google.android.datatransport.cct.internal.BatchedLogRequest;
import logging.transport.LogResponse;
import app.uploads.TransportConfig;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.PendingResult;
import androidx.fragment.app.FragmentResultListener;
import androidx.recyclerview.widget.UpdateHolder;

/**
 * Forwards one of two roles depending on which method is called: performRequest posts a batch of
 * log records over HTTP, and onDragHandleClick steps a bottom sheet to its next state.
 */
public final class ForwardingCallbackUnbuiltKinds implements voiceInputPending.OptionListener {
   /**
    * Its type depends on the role: a TransportConfig for performRequest, a
    * BottomSheetDragHandleView for onDragHandleClick, and a holder of a PlaylistUpdater for
    * consumeDefault.
    */
   public final Object target;
   public final int tag;

   /**
    * Sends one gzip-compressed JSON POST and maps the outcome to a BackendResponse holding a
    * status code, an optional redirect URL and a wait time, which is zero unless a 200 body
    * supplies one.
    */
   public BackendResponse performRequest(AppDaoImpl appDaoImpl) throws IOException {
      long nextRequestWaitMillis;
      TransportConfig config = (TransportConfig) this.target;
      // The request carries three parts: owner holds the endpoint URL, helper holds the optional
      // API key and delegate holds the BatchedLogRequest to encode.
      URL url = (URL) appDaoImpl.owner;
      // Level 4 is Log.INFO, so the formatting runs only when INFO logging is enabled for this
      // tag.
      if (Log.isLoggable("TRuntime.".concat("CctTransportBackend"), 4)) {
         String.format("Making request to: %s", url);
      }
      HttpURLConnection connection = (HttpURLConnection) url.openConnection();
      connection.setConnectTimeout(30000);
      // The connect timeout is fixed at 30 seconds, while the read timeout comes from the config.
      connection.setReadTimeout(config.readTimeoutMs);
      connection.setDoOutput(true);
      // Redirects are not followed automatically; the 301, 302 and 307 branch further down hands
      // the Location back to the caller instead.
      connection.setInstanceFollowRedirects(false);
      connection.setRequestMethod("POST");
      connection.setRequestProperty("User-Agent", String.format("datatransport/%s android/", "3.3.0"));
      // The body is gzip-compressed JSON, and the server may answer with gzip as well, which the
      // response branch checks for.
      connection.setRequestProperty("Content-Encoding", "gzip");
      connection.setRequestProperty("Content-Type", "application/json");
      connection.setRequestProperty("Accept-Encoding", "gzip");
      String apiKey = (String) appDaoImpl.helper;
      if (apiKey != null) {
         connection.setRequestProperty("X-Goog-Api-Key", apiKey);
      }
      // Seules les erreurs d'envoi du corps deviennent des réponses 500 ou 400.
      try {
         OutputStream outputStream = connection.getOutputStream();
         try {
            // Each nested try closes its stream on failure and attaches any close error as
            // suppressed, so the first error is the one that propagates, just as
            // try-with-resources would behave.
            GZIPOutputStream gzipOutputStream = new GZIPOutputStream(outputStream);
            try {
               // The encoder writes the batch through the gzip stream; closing that stream
               // afterwards writes the gzip trailer.
               config.encoder.encode((BatchedLogRequest) appDaoImpl.delegate, new BufferedWriter(new OutputStreamWriter(gzipOutputStream)));
            } catch (Throwable error) {
               try {
                  gzipOutputStream.close();
               } catch (Throwable closeError) {
                  error.addSuppressed(closeError);
               }
               throw error;
            }
            gzipOutputStream.close();
         } catch (Throwable error) {
            if (outputStream != null) {
               try {
                  outputStream.close();
               } catch (Throwable closeError) {
                  error.addSuppressed(closeError);
               }
            }
            throw error;
         }
         if (outputStream != null) {
            outputStream.close();
         }
      } catch (UnknownHostException | ConnectException unused) {
         com.bumptech.glide.e_2.B("CctTransportBackend");
         return new BackendResponse(500, null, 0L);
      } catch (EncodingException | IOException unused) {
         com.bumptech.glide.e_2.B("CctTransportBackend");
         return new BackendResponse(400, null, 0L);
      }
      // Failures from this point on, such as an IOException while reading the status, are not
      // mapped and propagate to the caller.
      int responseCode = connection.getResponseCode();
      if (Log.isLoggable("TRuntime.".concat("CctTransportBackend"), 4)) {
         String.format("Status Code: %d", Integer.valueOf(responseCode));
      }
      Logging.i("CctTransportBackend", "Content-Type: %s", connection.getHeaderField("Content-Type"));
      Logging.i("CctTransportBackend", "Content-Encoding: %s", connection.getHeaderField("Content-Encoding"));
      // Redirects return the Location header as a URL and a zero wait; a missing header makes the
      // URL constructor throw.
      if (responseCode == 302 || responseCode == 301 || responseCode == 307) {
         return new BackendResponse(responseCode, new URL(connection.getHeaderField("Location")), 0L);
      }
      // Any other status that is not 200 is returned as is. For example, 503 gives
      // BackendResponse(503, null, 0).
      if (responseCode != 200) {
         return new BackendResponse(responseCode, null, 0L);
      }
      InputStream inputStream = connection.getInputStream();
      try {
         // The response is decompressed only when the server's own Content-Encoding header is
         // exactly "gzip".
         InputStream responseStream = "gzip".equals(connection.getHeaderField("Content-Encoding")) ? new GZIPInputStream(inputStream) : inputStream;
         try {
            // Only the nextRequestWaitMillis value is kept from the parsed JSON reply.
            nextRequestWaitMillis = LogResponse.fromJson(new BufferedReader(new InputStreamReader(responseStream))).nextRequestWaitMillis;
         } catch (Throwable error) {
            if (responseStream != null) {
               try {
                  responseStream.close();
               } catch (Throwable closeError) {
                  error.addSuppressed(closeError);
               }
            }
            throw error;
         }
         if (responseStream != null) {
            responseStream.close();
         }
      } catch (Throwable error) {
         if (inputStream != null) {
            try {
               inputStream.close();
            } catch (Throwable closeError) {
               error.addSuppressed(closeError);
            }
         }
         throw error;
      }
      if (inputStream != null) {
         inputStream.close();
      }
      // Reached only on status 200 with a successfully parsed body, so this is the one path that
      // carries a non-zero wait.
      return new BackendResponse(responseCode, null, nextRequestWaitMillis);
   }

   @Override
   public final boolean onDragHandleClick(View view) {
      BottomSheetDragHandleView bottomSheetDragHandleView = (BottomSheetDragHandleView) this.target;
      if (!bottomSheetDragHandleView.f) {
         return false;
      }
      BottomSheetBehavior bottomSheetBehavior = bottomSheetDragHandleView.d;
      boolean skipHalfExpanded = bottomSheetBehavior.b;
      int currentState = bottomSheetBehavior.W;
      // The constants are BottomSheetBehavior's states: 3 is expanded, 4 is collapsed and 6 is
      // half-expanded. Half-expanded is the default target.
      int nextState = 6;
      // From collapsed, the sheet goes to half-expanded, or to expanded when skipHalfExpanded is
      // set.
      if (currentState == 4) {
         if (skipHalfExpanded) {
            nextState = 3;
         }
      } else if (currentState != 3) {
         if (bottomSheetDragHandleView.n) {
            nextState = 3;
         } else {
            nextState = 4;
         }
      } else if (skipHalfExpanded) {
         nextState = 4;
      }
      bottomSheetBehavior.setState(nextState);
      return true;
   }

   // consume(ArrayList), default branch (UpdateHolder target; androidx.recyclerview.widget.UpdateHolder exists nowhere):
   public final void consumeDefault(ArrayList arrayList) {
            // Deletes the films whose ids are in the list, scoped to the updater's user id and
            // playlist id.
            Object target1 = this.target;
            PlaylistUpdater session2 = (PlaylistUpdater) ((UpdateHolder) target1).updater;
            ((FilmDao) session2.filmDao).deleteByIds(arrayList, session2.userId, session2.playlistId);
   }
}
