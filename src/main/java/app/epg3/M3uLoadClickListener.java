/*
 * Handles the click actions of the playlist loading screen, choosing its behaviour by mode. Mode 1
 * acts on the current view-pager page: page 0 regenerates the QR code, page 1 builds an M3U URL
 * from host, user and password, and page 2 takes a direct URL, turning Xtream-style links into
 * credentials and asking before treating other URLs as plain M3U. Every other mode only offers to
 * stop a running load. Once past the QR check, mode 1 cancels the previous import, and a completed
 * path ends in startLoading with the URL, title, type, credentials and user id.
 */
package app.epg3;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

import app.core.ServerUrls;
import app.core.PlaylistUtils;
import app.core.XtreamUrlParser;
import androidx.appcompat.app.AlertDialog;
import app.ui.ChannelSync;
import ui.DialogUtils;

import com.albevo.wave_iptv.DirectUrlFragment;
import com.albevo.wave_iptv.IdFragment;
import com.albevo.wave_iptv.M3ULoadingActivity;
import com.albevo.wave_iptv.QRConnectionFragment;
import com.albevo.wavetvplayer.R;

import java.net.URL;
import java.util.regex.Matcher;

public final class M3uLoadClickListener implements View.OnClickListener
{
	public final int	mode;
	public final M3ULoadingActivity activity;

	public M3uLoadClickListener (M3ULoadingActivity activity, int mode)
	{
		this.mode = mode;
		this.activity = activity;
	}


	@Override
	public final void onClick (View v)
	{
		// Modes 0 and default behave the same: the stop dialog appears only while a load is
		// running.
		switch (mode)
		{
			case 0:
			{
				M3ULoadingActivity loadingActivity = activity;
				if (loadingActivity.loadingTask != null)
				{
					loadingActivity.showStopLoadingDialog ();
				}
				return;
			}

			case 1:
			{
				M3ULoadingActivity loadingActivity = activity;
				if (loadingActivity.viewPager.getCurrentItem () == 0)
				{
					QRConnectionFragment qrFrag = loadingActivity.qrConnectionFragment;
					if (qrFrag != null)
					{
						qrFrag.generateQrCode ();
					}
					return;
				}

				// The previous import is flagged cancelled and dropped before the page's input is
				// read.
				M3uPlaylistImportTask importTask = loadingActivity.loadingTask;
				String finalUrl = null;
				if (importTask != null)
				{
					importTask.cancelled = true;
					loadingActivity.loadingTask = null;
				}

				String title = loadingActivity.getString (R.string.text_nouvelle_playlist);
				String typ = loadingActivity.getString (R.string.text_m3u_type);
				long chTag = loadingActivity.playlistUserId;
				// -1 in playlistUserId means the session's active user is used.
				long userId = chTag == -1L ? loadingActivity.session.getActiveUserId() : chTag;
				if (userId == -1L)
				{
					loadingActivity.viewPager.getCurrentItem ();
				}
				int currentItem = loadingActivity.viewPager.getCurrentItem ();
				String urlStr = "";
				String host;
				String username;
				String password;
				if (currentItem == 1)
				{
					IdFragment idFragment = loadingActivity.idFragment;
					if (idFragment == null)
					{
						return;
					}
					EditText editText = idFragment.urlInput;
					String hostInput = editText == null ? "" : kotlin.collections.unsigned.CommonHelpers.trimmedText (editText);
					editText = idFragment.usernameInput;
					String userInput = editText == null ? "" : kotlin.collections.unsigned.CommonHelpers.trimmedText (editText);
					EditText editText2 = idFragment.passwordInput;
					ChannelSync channelSync = XtreamUrlParser.buildCredentials (
							hostInput, userInput, editText2 != null ? kotlin.collections.unsigned.CommonHelpers.trimmedText (editText2) : urlStr
					);
					// isError marks invalid credentials; when it is true, channelData holds the message
					// to show.
					boolean valid = !channelSync.isError;
					if (!valid)
					{
						loadingActivity.showValidationError ((String) channelSync.channelData);
						return;
					}
					// On success the ChannelSync fields hold host, username and password in
					// context, channelsDao and prefs.
					host = (String) channelSync.context;
					username = (String) channelSync.channelsDao;
					password = (String) channelSync.prefs;
					if (valid)
					{
						finalUrl = ServerUrls.buildM3uUrl (host, username, password);
					}
					title = loadingActivity.getString (R.string.text_id_prefix, host);
					typ = loadingActivity.getString (R.string.text_id_type);
				}
				else
				{
					// Any page other than 1 or 2 only shows a toast.
					if (loadingActivity.viewPager.getCurrentItem () != 2)
					{
						Context context4 = loadingActivity;
						PlaylistUtils.makeWaveToast (
								context4, context4.getString (R.string.toast_veuillez_utiliser_longlet_url_ou_id), 0
						).show ();
						return;
					}

					DirectUrlFragment directUrlFragment = loadingActivity.directUrlFragment;
					if (directUrlFragment == null)
						return;
					EditText editText = directUrlFragment.urlInput;
					if (editText != null)
					{
						urlStr = kotlin.collections.unsigned.CommonHelpers.trimmedText (editText);
					}
					if (urlStr.isEmpty ())
					{
						loadingActivity.showValidationError (loadingActivity.getString (R.string.toast_veuillez_saisir_une_url));
						return;
					}

					// An Xtream-style URL is rebuilt into an M3U URL from its parsed credentials
					// and typed and titled like the ID page.
					boolean bxtr = XtreamUrlParser.looksLikeXtream (urlStr);
					if (bxtr)
					{
						ChannelSync parsed = XtreamUrlParser.parseXtreamUrl (urlStr);
						boolean valid = !parsed.isError;
						if (!valid)
						{
							loadingActivity.showValidationError ((String) parsed.channelData);
							return;
						}
						host = (String) parsed.context;
						username = (String) parsed.channelsDao;
						password = (String) parsed.prefs;
						urlStr = !valid ? null : ServerUrls.buildM3uUrl (host, username, password);
						typ = loadingActivity.getString (R.string.text_id_type);
						title = loadingActivity.getString (R.string.text_id_prefix, host);
					}
					else
					{
						password = null;
						username = null;
						host = null;
					}

					if (!bxtr)
					{
						// A port outside 1 to 65535, such as 99999, on a URL without /c/ or
						// /player_api.php loads directly; a valid port such as 8080, or no match
						// at all, opens the ID question.
						Matcher matcher = XtreamUrlParser.portPattern.matcher (urlStr);
						// Only a URL with an invalid port and no Xtream path is loaded directly as M3U
						boolean askForId = true;
						if (matcher.find ())
						{
							boolean hasPort = false;
							try
							{
								int port = Integer.parseInt (matcher.group (1));
								hasPort = port >= 1 && port <= 65535;
							}
							catch (NumberFormatException e)
							{
							}
							if (!hasPort && !urlStr.contains ("/c/") && !urlStr.contains ("/player_api.php"))
							{
								askForId = false;
							}
						}

						if (askForId)
						{
							// Yes hands the URL to the ID flow, while No continues as M3U with the
							// URL, title and user id.
							AlertDialog.Builder builder22 = new AlertDialog.Builder (DialogUtils.createThemedDialog (0, loadingActivity));
							builder22.setTitle (loadingActivity.getString (R.string.dialog_url_potentiellement_id));
							String message = loadingActivity.getString (R.string.dialog_cette_url_semble_etre_un_serveur_id_codes);
							builder22.setMessage (message);
							builder22.setPositiveButton (loadingActivity.getString (R.string.btn_oui), new androidx.media3.ui.MultiDialogClickListener (loadingActivity, urlStr, 25));
							builder22.setNegativeButton (loadingActivity.getString (R.string.dialog_non_continuer_en_m3u), new DialogClickHandler (loadingActivity, urlStr, title, userId));
							AlertDialog alertDialog2 = builder22.create ();
							DialogUtils.setupDialog (alertDialog2, null);
							alertDialog2.show ();
							return;
						}

						try
						{
							// A LookupException from validateUrl stops the load and shows
							// its message; on success a long warning toast is shown before
							// loading.
							loadingActivity.validateUrl (urlStr);
							PlaylistUtils.makeWaveToast (
									loadingActivity, loadingActivity.getString (R.string.toast_attention_le_parsing_m3u_direct_nest_pas_encore_pl), 1
							).show ();
						}
						catch (LookupException authFailureException)
						{
							loadingActivity.showValidationError (authFailureException.message);
							return;
						}

						// Title from the last path segment, without extension
						String pathTitle = null;
						try
						{
							String pathq = new URL (urlStr).getPath ();
							if (pathq != null && pathq.contains ("/"))
							{
								String path = pathq.substring (pathq.lastIndexOf ("/") + 1);
								if (path.contains ("."))
								{
									path = path.substring (0, path.lastIndexOf ("."));
								}
								pathTitle = path;
							}
						}
						catch (Exception exception)
						{
						}
						title = pathTitle != null && !pathTitle.isEmpty ()
								? pathTitle
								: loadingActivity.getString (R.string.text_playlist_m3u_default);
					}
					finalUrl = urlStr;
				}

				loadingActivity.startLoading (finalUrl, title, typ, host, username, password, userId);
				return;
			}

			default:
			{
				M3ULoadingActivity loadingActivity = activity;
				if (loadingActivity.loadingTask != null)
				{
					loadingActivity.showStopLoadingDialog ();
				}
				return;
			}
		}
	}
}
