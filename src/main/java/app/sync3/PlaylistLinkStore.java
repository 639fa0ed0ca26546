/*
 * Persists the local side of managed playlist links, credential visibility, a pairing journal and
 * a job record, each behind its own static lock. The kind passed to the constructor picks the
 * backing store, and each method casts it: the pairing journal methods need kind 2's AtomicFile,
 * while link, visibility and job methods need a SharedPreferences kind. Links are kept as a JSON
 * array string, hidden and pending-import ids as string sets. While the restore-validation flag is
 * set, getLinks reports nothing, updateLinkRevision writes nothing and every playlist reads as
 * owner_only.
 */
package app.sync3;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.AtomicFile;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import playlistui.ViewFader;

public final class PlaylistLinkStore {
    static final String LINKS_KEY = "links_v1";
    private static final String RESTORE_VALIDATION_PENDING_KEY = "restore_validation_pending";
    private static final String PENDING_IMPORT_HIDDEN_KEY = "pending_import_hidden_playlist_ids";
    private static final String CLOUD_SYNC_HIDDEN_KEY = "cloud_sync_hidden_playlist_ids_v1";
    /**
     * Static so separate store instances on the same preferences file still serialise their
     * read-modify-write cycles.
     */
    public static final Object linksLock = new Object();

    // SharedPreferences for kinds 0 and 1, AtomicFile for kind 2.
    public final Object storage;

    public PlaylistLinkStore(Context context, int kind) {
        switch (kind) {
            case 1:
                storage = context.getApplicationContext()
                        .getSharedPreferences("remote_activation_ack_journal", Context.MODE_PRIVATE);
                return;
            case 2:
                storage = new AtomicFile(new File(context.getNoBackupFilesDir(), "waveo_premium_pairing_v1.json"));
                return;
            default:
                storage = context.getApplicationContext()
                        .getSharedPreferences("managed_playlist_links", Context.MODE_PRIVATE);
                return;
        }
    }

    /**
     * Returns an empty list while restore validation is pending, even if links are stored.
     */
    public ArrayList<ManagedPlaylistBinding> getLinks() {
        synchronized (linksLock) {
            SharedPreferences prefs = (SharedPreferences) storage;
            if (prefs.getBoolean(RESTORE_VALIDATION_PENDING_KEY, false)) {
                return new ArrayList<>();
            }
            return new ArrayList<>(readLinks());
        }
    }

    public boolean clearRestoreValidationPending() {
        synchronized (linksLock) {
            SharedPreferences prefs = (SharedPreferences) storage;
            return prefs.edit().remove(RESTORE_VALIDATION_PENDING_KEY).commit();
        }
    }

    /**
     * Only the first binding matching all three keys is replaced; with no match nothing is
     * written. The revision is raised to at least 1 and any visibility other than owner_only is
     * stored as visible.
     */
    public void updateLinkRevision(ManagedPlaylistBinding binding, long revision, String credentialsVisibility) {
        synchronized (linksLock) {
            SharedPreferences prefs = (SharedPreferences) storage;
            if (prefs.getBoolean(RESTORE_VALIDATION_PENDING_KEY, false)) {
                return;
            }
            ArrayList<ManagedPlaylistBinding> links = readLinks();
            for (int index = 0; index < links.size(); index++) {
                ManagedPlaylistBinding existing = links.get(index);
                if (existing.localPlaylistId != binding.localPlaylistId
                        || !existing.ownerUid.equals(binding.ownerUid)
                        || !existing.managedPlaylistId.equals(binding.managedPlaylistId)) {
                    continue;
                }
                String visibility = "owner_only".equals(credentialsVisibility)
                        ? "owner_only"
                        : "visible";
                links.set(index, new ManagedPlaylistBinding(
                        existing.localPlaylistId,
                        existing.ownerUid,
                        existing.managedPlaylistId,
                        Math.max(1L, revision),
                        visibility));
                prefs.edit()
                        .putString(LINKS_KEY, serializeLinks(links))
                        .commit();
                return;
            }
        }
    }

    /**
     * Ids of zero or below are ignored.
     */
    public void removePlaylist(long localPlaylistId) {
        if (localPlaylistId <= 0L) return;
        synchronized (linksLock) {
            ArrayList<ManagedPlaylistBinding> links = readLinks();
            HashSet<String> hiddenIds = getHiddenPlaylistIds();
            HashSet<String> pendingImports = getPendingImportIds();
            boolean pendingChanged = pendingImports.remove(String.valueOf(localPlaylistId));
            boolean linksChanged = links.removeIf(binding -> binding.localPlaylistId == localPlaylistId);
            boolean hiddenChanged = hiddenIds.remove(String.valueOf(localPlaylistId));
            // No commit happens unless at least one of the three collections actually lost this
            // id.
            if (!linksChanged && !hiddenChanged && !pendingChanged) return;

            SharedPreferences.Editor editor = ((SharedPreferences) storage).edit();
            if (pendingChanged) {
                editor.putStringSet(PENDING_IMPORT_HIDDEN_KEY, pendingImports);
            }
            if (linksChanged) {
                // An emptied link list removes the key instead of storing an empty array.
                if (links.isEmpty()) {
                    editor.remove(LINKS_KEY);
                } else {
                    editor.putString(LINKS_KEY, serializeLinks(links));
                }
            }
            if (hiddenChanged) {
                putHiddenPlaylistIds(editor, hiddenIds);
            }
            editor.commit();
        }
    }

    public void clearAllLinks() {
        synchronized (linksLock) {
            ((SharedPreferences) storage).edit()
                    .remove(LINKS_KEY)
                    .remove(PENDING_IMPORT_HIDDEN_KEY)
                    .remove(CLOUD_SYNC_HIDDEN_KEY)
                    .commit();
        }
    }

    /**
     * A JSONException on a field is swallowed, so the partly filled object is still appended and
     * the array keeps one entry per binding.
     */
    public static String serializeLinks(ArrayList<ManagedPlaylistBinding> links) {
        JSONArray array = new JSONArray();
        for (ManagedPlaylistBinding link : links) {
            JSONObject json = new JSONObject();
            try {
                json.put("ownerUid", link.ownerUid);
                json.put("managedPlaylistId", link.managedPlaylistId);
                json.put("localPlaylistId", link.localPlaylistId);
                json.put("appliedRevision", link.appliedRevision);
                json.put("credentialsVisibility", link.credentialsVisibility);
            } catch (JSONException ignored) {
            }
            array.put(json);
        }
        return array.toString();
    }

    /**
     * Guards the pairing journal file; like linksLock it is shared by all instances.
     */
    public static final Object journalLock = new Object();

    public static final Object jobLock = new Object();

    /**
     * A null visibility counts as visible, so only an explicit owner_only returns true.
     */
    public boolean isOwnerOnly(long localPlaylistId) {
        String visibility = getCredentialsVisibility(localPlaylistId);
        return "owner_only".equals(visibility == null ? "visible" : visibility);
    }

    /**
     * The cloud sync screen's credentials notice shows for a playlist whose credentials stay with
     * their owner (isOwnerOnly).
     */
    public boolean requiresCredentialsNotice(long localPlaylistId) {
        return isOwnerOnly(localPlaylistId);
    }

    /**
     * Precedence: a pending restore or pending import gives owner_only; then a link's own stored
     * visibility; then membership in the hidden set gives owner_only; otherwise null. For example,
     * an unlinked id 7 in the hidden set returns owner_only, and an unlinked id 8 absent from it
     * returns null.
     */
    public @Nullable String getCredentialsVisibility(long localPlaylistId) {
        synchronized (linksLock) {
            SharedPreferences prefs = (SharedPreferences) storage;
            if (prefs.getBoolean(RESTORE_VALIDATION_PENDING_KEY, false)
                    || getPendingImportIds().contains(String.valueOf(localPlaylistId))) {
                return "owner_only";
            }
            ArrayList<ManagedPlaylistBinding> links = readLinks();
            for (ManagedPlaylistBinding link : links) {
                if (link.localPlaylistId == localPlaylistId) return link.credentialsVisibility;
            }
            HashSet<String> hiddenIds = getHiddenPlaylistIds();
            return hiddenIds.contains(String.valueOf(localPlaylistId)) ? "owner_only" : null;
        }
    }

    /**
     * Accepts only owner_only or visible for positive ids. A linked playlist returns true without
     * change, because its link's visibility takes precedence in getCredentialsVisibility.
     */
    public boolean setPlaylistVisibility(long localPlaylistId, String credentialsVisibility) {
        if (localPlaylistId <= 0L || !"owner_only".equals(credentialsVisibility)
                && !"visible".equals(credentialsVisibility)) return false;
        synchronized (linksLock) {
            for (ManagedPlaylistBinding link : readLinks()) {
                if (link.localPlaylistId == localPlaylistId) return true;
            }
            HashSet<String> hiddenIds = getHiddenPlaylistIds();
            boolean hiddenChanged = "owner_only".equals(credentialsVisibility)
                    ? hiddenIds.add(String.valueOf(localPlaylistId))
                    : hiddenIds.remove(String.valueOf(localPlaylistId));
            // Adding an id already hidden, or removing one not hidden, leaves nothing to write and
            // still reports success.
            if (!hiddenChanged) return true;
            SharedPreferences.Editor editor = ((SharedPreferences) storage).edit();
            putHiddenPlaylistIds(editor, hiddenIds);
            return editor.commit();
        }
    }

    public HashSet<String> getPendingImportIds() {
        // Copied because the set returned by SharedPreferences must not be modified in place.
        Set<String> stored = ((SharedPreferences) storage).getStringSet(PENDING_IMPORT_HIDDEN_KEY, new HashSet<>());
        HashSet<String> result = new HashSet<>(stored);
        return result;
    }

    /**
     * Writes only when readPairingJournal finds nothing usable, which also covers a completed
     * journal or one for another device id. A journal with the same id and secret is left as is;
     * any other one stops the save with an IOException.
     */
    public void savePairingJournal(PairingJournal journal, String deviceId) throws IOException {
        synchronized (journalLock) {
            PairingJournal existing = readPairingJournal(deviceId);
            if (existing == null) {
                writeNewPairingJournal(journal, deviceId);
                return;
            }
            if (!existing.pairingId.equals(journal.pairingId)
                    || !existing.pairingSecret.equals(journal.pairingSecret)) {
                throw new IOException("An unresolved premium pairing journal already exists");
            }
        }
    }

    /**
     * Returns true when no usable journal exists, false when a different pairing is recorded, and
     * otherwise overwrites the file with a bare completed marker that later reads treat as empty.
     */
    public boolean completePairing(String pairingId, String deviceId) throws IOException {
        synchronized (journalLock) {
            PairingJournal journal = readPairingJournal(deviceId);
            if (journal == null) return true;
            if (!pairingId.equals(journal.pairingId)) return false;
            try {
                JSONObject json = new JSONObject();
                json.put("version", 1);
                json.put("completed", true);
                writeJournal(json);
                return true;
            } catch (JSONException e) {
                throw new IOException("Unable to encode completed premium pairing journal");
            }
        }
    }

    public PairingJournal readPairingJournal(String deviceId) throws IOException {
        synchronized (journalLock) {
            AtomicFile journalFile = (AtomicFile) storage;
            JSONObject json;
            try {
                json = new JSONObject(new String(
                        journalFile.readFully(), StandardCharsets.UTF_8));
            } catch (FileNotFoundException exception) {
                // A missing file yields null only when neither the base file nor its backup
                // exists; if either is present the read failure is rethrown.
                File primary = journalFile.getBaseFile();
                File backup = new File(primary.getPath() + ".bak");
                if (primary.exists() || backup.exists()) {
                    throw exception;
                }
                return null;
            } catch (JSONException exception) {
                throw new InvalidPairingJournalException();
            }
            try {
                // Only version 1 is accepted; any other version fails with an IOException rather
                // than the invalid-journal exception.
                if (json.getInt("version") != 1) {
                    throw new IOException("Unsupported premium pairing journal version");
                }
                // A completed marker or a journal written for another device id reads as absent,
                // not as an error.
                if (json.optBoolean("completed", false)
                        || !deviceId.equals(requireNonBlankString(json, "deviceId"))) return null;
                long expiresAtMillis = json.getLong("expiresAtMillis");
                if (expiresAtMillis <= 0L) throw new InvalidPairingJournalException();
                // isNull is true for both a JSON null and a missing key, so either gives an empty
                // confirmed owner.
                String confirmedOwnerUid = json.isNull("confirmedOwnerUid")
                        ? "" : json.getString("confirmedOwnerUid").trim();
                return new PairingJournal(
                    requireNonBlankString(json, "pairingId"),
                    requireNonBlankString(json, "pairingSecret"),
                    requireNonBlankString(json, "qrPayload"),
                    confirmedOwnerUid,
                    expiresAtMillis);
            } catch (JSONException exception) {
                throw new InvalidPairingJournalException();
            }
        }
    }

    /**
     * getString throws when the key is missing; blank values and the text null in any letter case
     * are also rejected.
     */
    public static @NonNull String requireNonBlankString(JSONObject json, String name)
            throws JSONException, InvalidPairingJournalException {
        String value = json.getString(name).trim();
        if (value.isEmpty() || "null".equalsIgnoreCase(value)) throw new InvalidPairingJournalException();
        return value;
    }

    /**
     * Writes the fields readPairingJournal expects, with version 1 so a later read accepts it.
     */
    public void writeNewPairingJournal(PairingJournal journal, String deviceId) throws IOException {
        try {
            JSONObject json = new JSONObject();
            json.put("version", 1);
            json.put("deviceId", deviceId);
            json.put("pairingId", journal.pairingId);
            json.put("pairingSecret", journal.pairingSecret);
            json.put("qrPayload", journal.qrPayload);
            json.put("expiresAtMillis", journal.expiresAtMillis);
            json.put("confirmedOwnerUid", journal.confirmedOwnerUid);
            writeJournal(json);
        } catch (JSONException e) {
            com.google.protobuf.ThrowHelper.throwIomError("Unable to encode premium pairing journal");
        }
    }

    /**
     * Writes through AtomicFile, syncs to disk before finishWrite, then rereads the file and
     * compares bytes, so success means the committed content matches exactly.
     */
    public void writeJournal(JSONObject json) throws IOException {
        AtomicFile journalFile = (AtomicFile) storage;
        byte[] payload = json.toString().getBytes(StandardCharsets.UTF_8);
        FileOutputStream output = null;
        try {
            output = journalFile.startWrite();
            output.write(payload);
            output.getFD().sync();
            journalFile.finishWrite(output);
            // Cleared after finishWrite so the catch block does not call failWrite on a stream
            // that is already committed.
            output = null;
            if (!Arrays.equals(payload, journalFile.readFully())) {
                throw new IOException("Premium pairing journal commit could not be verified");
            }
        } catch (IOException | RuntimeException e) {
            // failWrite runs only for a write still in progress; any IOException or
            // RuntimeException, including a failed verification, is rethrown wrapped as an
            // IOException.
            if (output != null) journalFile.failWrite(output);
            throw new IOException("Unable to persist premium pairing journal", e);
        }
    }

    public boolean saveJobState(ViewFader job) {
        synchronized (jobLock) {
            // A record without both a job id and a MAC address is refused and nothing is written.
            if (TextUtils.isEmpty((String) job.container) || TextUtils.isEmpty((String) job.animator)) return false;
            return ((SharedPreferences) storage).edit()
                    .putString("job_id", (String) job.container)
                    .putString("mac_address", (String) job.animator)
                    .putBoolean("success", job.visible)
                    .putString("message", (String) job.treeObserver)
                    .putBoolean("premium_requested", job.blockDescendants)
                    .putLong("local_playlist_id", job.resetCount)
                    .putString("managed_playlist_id", (String) job.preDrawListener)
                    .putLong("playlist_revision", job.lastUpdateTime)
                    .putString("credentials_visibility", (String) job.visibility)
                    .commit();
        }
    }

    public @Nullable ViewFader getJobState() {
        synchronized (jobLock) {
            SharedPreferences prefs = (SharedPreferences) storage;
            String containerId = trimToEmpty(prefs.getString("job_id", null));
            String macAddress = trimToEmpty(prefs.getString("mac_address", null));
            // Both identifiers are trimmed first, so whitespace-only values also yield null.
            if (TextUtils.isEmpty(containerId) || TextUtils.isEmpty(macAddress)) return null;
            // The revision is raised to at least 1 and any stored visibility other than owner_only
            // comes back as visible; a missing local playlist id reads as -1.
            return new ViewFader(
                    containerId,
                    macAddress,
                    prefs.getBoolean("success", false),
                    trimToEmpty(prefs.getString("message", null)),
                    prefs.getBoolean("premium_requested", false),
                    prefs.getLong("local_playlist_id", -1L),
                    trimToEmpty(prefs.getString("managed_playlist_id", null)),
                    Math.max(1L, prefs.getLong("playlist_revision", 1L)),
                    "owner_only".equals(prefs.getString("credentials_visibility", null))
                            ? "owner_only" : "visible");
        }
    }

    public void clearJob(@NonNull String containerId) {
        synchronized (jobLock) {
            SharedPreferences prefs = (SharedPreferences) storage;
            // Clears every key in this preferences file, but only when the stored job id matches
            // the trimmed one given.
            if (!containerId.equals(trimToEmpty(prefs.getString("job_id", null)))) return;
            prefs.edit().clear().commit();
        }
    }

    @NonNull
    public static String trimToEmpty(@Nullable String value) {
        return value == null ? "" : value.trim();
    }

    public static void putHiddenPlaylistIds(
            SharedPreferences.Editor editor,
            HashSet<String> hiddenIds) {
        // An empty set removes the key instead of storing an empty set.
        if (hiddenIds.isEmpty()) {
            editor.remove(CLOUD_SYNC_HIDDEN_KEY);
        } else {
            editor.putStringSet(CLOUD_SYNC_HIDDEN_KEY, new HashSet<>(hiddenIds));
        }
    }

    @NonNull
    public ArrayList<ManagedPlaylistBinding> readLinks() {
        ArrayList<ManagedPlaylistBinding> links = new ArrayList<>();
        String raw = ((SharedPreferences) storage).getString(LINKS_KEY, null);
        // A missing or empty value gives an empty list.
        if (TextUtils.isEmpty(raw)) return links;
        try {
            JSONArray array = new JSONArray(raw);
            for (int index = 0; index < array.length(); index++) {
                ManagedPlaylistBinding binding =
                        ManagedPlaylistBinding.fromJson(array.optJSONObject(index));
                if (binding != null) {
                    links.add(binding);
                }
            }
        } catch (JSONException ignored) {
        }
        return links;
    }

    @NonNull
    public HashSet<String> getHiddenPlaylistIds() {
        // Copied so callers can change the set without touching the stored one.
        Set<String> stored = ((SharedPreferences) storage).getStringSet(CLOUD_SYNC_HIDDEN_KEY, null);
        if (stored == null) return new HashSet<String>();
        return new HashSet<String>(stored);
    }

}
