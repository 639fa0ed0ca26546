/*
 * Runs the device side of premium pairing as a Callable, chosen by kind. Kind 0 resumes the stored
 * pairing journal while the server still accepts it. Otherwise it asks the cloud function for a
 * new pairing and saves the journal. Any other kind only reloads the stored journal. New and
 * reloaded journals are cached in EntitlementClient.registry under cacheLock, and kind 0 keeps its
 * pending secret in EntitlementClient.deviceSession.
 */
package app.sync3;

import android.text.TextUtils;
import android.util.Base64;

import app.util.AppUtils;
import app.playback.TimedTag;

import java.io.IOException;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.format.DateTimeParseException;
import java.util.concurrent.Callable;

import org.json.JSONException;
import org.json.JSONObject;

import app.core.DeviceIdentity;

public final class PremiumPairingTask implements Callable {
	public final int kind;
	public final EntitlementClient owner;

	public PremiumPairingTask(EntitlementClient entitlementClient, int kind) {
		this.kind = kind;
		this.owner = entitlementClient;
	}

	@Override
	public final Object call() throws IOException, JSONException {
		switch (kind) {
			case 0:
				EntitlementClient client = owner;
				// Without an entitlement, kind 0 goes straight to the error at the end of this
				// case.
				if (AppUtils.hasEntitlement(client.context)) {
					PlaylistLinkStore store = new PlaylistLinkStore(client.context, 2);
					String deviceId = (String) DeviceIdentity.getInstance(client.context)
							.resolveDeviceId().owner;

					PairingJournal journal;
					// A journal that fails validation is replaced by one marked completed, and the
					// flow then continues as if no journal were stored.
					synchronized (PlaylistLinkStore.journalLock) {
						try {
							journal = store.readPairingJournal(deviceId);
						} catch (InvalidPairingJournalException e) {
							try {
								JSONObject freshJournal = new JSONObject();
								freshJournal.put("version", 1);
								freshJournal.put("completed", true);
								store.writeJournal(freshJournal);
							} catch (JSONException inner) {
								throw new IOException("Unable to reset premium pairing journal");
							}
							journal = null;
						}
					}

					// Keep the stored pairing unless the server reports it as gone or denied.
					if (journal != null) {
						boolean clear = false;
						try {
							JSONObject pollDataBody = new JSONObject();
							pollDataBody.put("pairingId", journal.pairingId);
							pollDataBody.put("pairingSecret", journal.pairingSecret);
							client.addDeviceInfo(pollDataBody, true);

							EntitlementClient.postToCloudFunction(pollDataBody, "devicePollPremiumPairing");
						} catch (Exception pollException) {
							// Only not-found or denied errors discard the pairing. Other failures
							// keep the stored journal, so a passing error does not restart
							// pairing.
							if (EntitlementClient.isPremiumPairingNotFound(pollException)
									|| EntitlementClient.isAuthorizationDenied(pollException)) {
								clear = true;
							}
						}

						if (clear) {
							String currentDeviceId = (String) DeviceIdentity.getInstance(client.context).resolveDeviceId().owner;
							// clear now reflects whether the store completed the pairing. If it
							// did not, the old journal is still returned below.
							clear = new PlaylistLinkStore(client.context, 2).completePairing(journal.pairingId, currentDeviceId);
							synchronized (EntitlementClient.cacheLock) {
								// The cached registry and secret are dropped only when they belong
								// to this same pairing id.
								if (clear && EntitlementClient.registry != null && journal.pairingId.equals(EntitlementClient.registry.pairingId)) {
									EntitlementClient.registry = null;
									EntitlementClient.deviceSession = null;
								}
							}
						}

						if (!clear) {
							return journal;
						}
					}

					// The pairing secret is reused for up to ten minutes.
					TimedTag session;
					synchronized (EntitlementClient.cacheLock) {
						long now = System.currentTimeMillis();
						// time is the secret's creation time. The check runs under
						// cacheLock, so concurrent callers share one secret.
						if (EntitlementClient.deviceSession == null || now >= EntitlementClient.deviceSession.time + 600_000L) {
							byte[] randomBytes = new byte[32];
							new SecureRandom().nextBytes(randomBytes);
							// 32 random bytes in URL-safe Base64, with no padding or wrapping,
							// give a 43-character secret.
							String secret = Base64.encodeToString(randomBytes, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
							EntitlementClient.deviceSession = new TimedTag(secret, now);
						}
						session = EntitlementClient.deviceSession;
					}

					JSONObject createPairingBody = new JSONObject();
					createPairingBody.put("pairingSecret", session.tag);
					client.addDeviceInfo(createPairingBody, true);

					JSONObject response = EntitlementClient.postToCloudFunction(createPairingBody, "deviceCreatePremiumPairing");
					String pairingId = EntitlementClient.toTrimmedString(response.opt("pairingId"));
					String qrPayload = EntitlementClient.toTrimmedString(response.opt("qrPayload"));
					// An empty pairingId or qrPayload takes the error path, and nothing is saved
					// or cached.
					if (TextUtils.isEmpty(pairingId) || TextUtils.isEmpty(qrPayload)) {
						com.google.protobuf.ThrowHelper.throwIomError("Premium pairing response is incomplete");
						return null;
					}

					long expiresAtMillis = -1L;
					long serverNow = System.currentTimeMillis();
					// Expiry uses the local clock. Example: expiresInMs 900000 is capped to now +
					// 600000, while 120000 gives now + 120000.
					long expiresInMs = response.optLong("expiresInMs", -1L);
					if (expiresInMs >= 0L) {
						expiresAtMillis = serverNow + Math.min(expiresInMs, 600_000L);
					} else {
						// Without expiresInMs, an ISO-8601 expiresAt is used as given, with no
						// cap. An empty, unparseable or non-positive value falls back to now +
						// 600000.
						String expiresAt = EntitlementClient.toTrimmedString(response.opt("expiresAt"));
						if (!TextUtils.isEmpty(expiresAt)) {
							try {
								expiresAtMillis = Instant.parse(expiresAt).toEpochMilli();
							} catch (DateTimeParseException ignored) {
							}
						}
						if (expiresAtMillis <= 0L) {
							expiresAtMillis = serverNow + 600_000L;
						}
					}

					journal = new PairingJournal(pairingId, session.tag, qrPayload, "", expiresAtMillis);
					// The journal is stored under the deviceId that addDeviceInfo put into the
					// request body; getString throws JSONException if that key is absent.
					new PlaylistLinkStore(client.context, 2).savePairingJournal(journal, createPairingBody.getString("deviceId"));
					synchronized (EntitlementClient.cacheLock) {
						EntitlementClient.registry = journal;
						// Clearing deviceSession makes the next new pairing draw a fresh secret
						// instead of reusing this one.
						EntitlementClient.deviceSession = null;
					}
					return journal;
				}
				com.google.protobuf.ThrowHelper.throwIomError("Fire entitlement binding is unavailable");
				return null;

			default:
				EntitlementClient client2 = owner;
				// Reads only local storage, with no server call, and overwrites registry with
				// whatever was read.
				String storedDeviceId = (String) DeviceIdentity.getInstance(client2.context)
						.resolveDeviceId().owner;
				PairingJournal storedJournal = new PlaylistLinkStore(client2.context, 2)
						.readPairingJournal(storedDeviceId);
				synchronized (EntitlementClient.cacheLock) {
					EntitlementClient.registry = storedJournal;
				}
				return storedJournal;
		}
	}
}
