/*
 * Callable for premium pairing. Mode 0 polls the pairing by its id and secret and returns an
 * ActivationInfo. Any other mode completes the pairing locally and clears the cached pairing
 * state. Both modes work from the journal and client supplied at construction.
 */
package app.sync3;

import android.content.Context;

import app.core.DeviceIdentity;

import java.io.IOException;
import java.util.concurrent.Callable;

import org.json.JSONException;
import org.json.JSONObject;

public final class PairingTask implements Callable {
    public final int mode;
    public final EntitlementClient client;
    public final PairingJournal journal;

    public PairingTask(EntitlementClient client, PairingJournal journal, int mode) {
        this.mode = mode;
        this.client = client;
        this.journal = journal;
    }

    @Override
    public final Object call() throws IOException, JSONException {
        int mode = this.mode;
        PairingJournal journal = this.journal;
        EntitlementClient client = this.client;
        switch (mode) {
            case 0:
                // Stays empty when the response has no premium object.
                String ownerUid = "";
                JSONObject request = new JSONObject();
                request.put("pairingId", journal.pairingId);
                request.put("pairingSecret", journal.pairingSecret);
                client.addDeviceInfo(request, true);
                JSONObject response = EntitlementClient.postToCloudFunction(request, "devicePollPremiumPairing");
                JSONObject premium = response.optJSONObject("premium");
                String status = EntitlementClient.toTrimmedString(response.opt("status"));
                // Active is false unless a premium object exists and its "active" flag is true; a
                // missing flag also reads as false.
                boolean active = premium != null && premium.optBoolean("active", false);
                if (premium != null) {
                    ownerUid = EntitlementClient.toTrimmedString(premium.opt("ownerUid"));
                }
                if (premium != null) {
                    EntitlementClient.toTrimmedString(premium.opt("planId"));
                }
                EntitlementClient.extractEntitlementTicket(response, premium);
                return new ActivationInfo(status, ownerUid, active);
            default:
                String deviceId = (String) DeviceIdentity.getInstance(client.context).resolveDeviceId().owner;
                Context context = client.context;
                // completePairing receives the journal's pairing id and the resolved device id.
                // Its boolean result decides whether the cached state is cleared.
                boolean completePairing = new PlaylistLinkStore(context, 2).completePairing(journal.pairingId, deviceId);
                // The check and the clear both run under cacheLock, so another thread cannot swap
                // the registry between the id comparison and the reset.
                synchronized (EntitlementClient.cacheLock) {
                    if (completePairing) {
                        PairingJournal registered = EntitlementClient.registry;
                        // State is cleared only when the registered journal is the one just
                        // completed; a different pending pairing is left in place.
                        if (registered != null && registered.pairingId.equals(journal.pairingId)) {
                            EntitlementClient.registry = null;
                            EntitlementClient.deviceSession = null;
                        }
                    }
                }
                return null;
        }
    }
}
