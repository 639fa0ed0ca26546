package app.dao;

import android.support.v4.media.e_2;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;
import android.view.View;

import androidx.sqlite.db.SimpleSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.PlaylistManagementActivity;
import com.albevo.wave_iptv.dao.UpdateReportDao;
import com.albevo.wave_iptv.entity.UpdateReportContentEntity;
import com.albevo.wave_iptv.onboarding.AppIntroActivity;

import app.core.MenuCallback;
import app.diagnostics2.ReportItemLists;
import app.ui.StreamKey;
import integration.IntegrationStore;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds two values, first and second, whose meaning depends on how it was built:
 * <ul>
 * <li>(String, String): an external id pair, as ExternalIdResolver hands it out.</li>
 * <li>(Context, 0): the Simkl account store. first is the application context, second the
 * "simkl_auth" preferences, keyed "&lt;profile&gt;:account|generation|name|tier|session".</li>
 * <li>(Context, AppDatabase): the update report store; the database is kept in database.</li>
 * <li>(SupportSQLiteDatabase, tracker, false, 10): the profile clone helper, which copies rows
 * through the temp tables clone_&lt;name&gt; (sourceId → targetId).</li>
 * <li>(map, set, false, 12): the visible film rows per TMDB id and the hidden ids.</li>
 * <li>kinds 21–26: premium gate callbacks (MenuCallback). Access: kind 25 (FilmsActivity, clicked
 * entry) opens the watch history; kind 26 (PlaylistManagementActivity, focused view) opens the
 * playlist setup for an added playlist, its result going to the screen's resultLauncher.</li>
 * </ul>
 */
public final class SessionUpdateHelper implements MenuCallback {

    private static final String ACCOUNT_PREFS = "simkl_auth";
    private static final String KEY_ALIAS = "simkl_session";
    private static final int GCM_TAG_BITS = 128;

    public final int kind;
    public final Object first;
    public final Object second;
    public final boolean flag;
    public final Object database;

    public SessionUpdateHelper(String first, String second) {
        this.kind = -1;
        this.first = first;
        this.second = second;
        this.flag = false;
        this.database = null;
    }

    public SessionUpdateHelper(Context context, int kind) {
        this.kind = kind;
        this.flag = false;
        this.database = null;
        if (kind == 0) {
            Context appContext = context.getApplicationContext();
            this.first = appContext;
            this.second = appContext.getSharedPreferences(ACCOUNT_PREFS, Context.MODE_PRIVATE);
        } else {
            this.first = context;
            this.second = null;
        }
    }

    public SessionUpdateHelper(Context context, Object database) {
        this.kind = -1;
        this.first = context;
        this.second = null;
        this.flag = false;
        this.database = database;
    }

    public SessionUpdateHelper(Object first, Object second, int kind) {
        this(first, second, false, kind);
    }

    public SessionUpdateHelper(Object first, Object second, boolean flag, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.flag = flag;
        this.database = null;
    }

    // ---- premium gate callbacks ----

    @Override
    public void onActionComplete() {
        switch (kind) {
            case 25: {
                FilmsActivity activity = (FilmsActivity) first;
                if (activity.isFinishing() || activity.isDestroyed()) {
                    return;
                }
                activity.contentPanel = (View) second;
                activity.openWatchHistory();
                return;
            }
            case 26: {
                PlaylistManagementActivity activity = (PlaylistManagementActivity) first;
                Intent intent = new Intent(activity, AppIntroActivity.class);
                intent.putExtra("user_id", activity.sessionManager.getActiveUserId());
                intent.putExtra("is_additional_playlist", true);
                intent.putExtra("skip_welcome_slide", true);
                activity.resultLauncher.launch(intent);
                return;
            }
            default:
                // Kinds 21-23 are built only by code nothing runs; what their access opens is not shown.
                return;
        }
    }

    @Override
    public void onCancel2() {
        switch (kind) {
            case 25:
            case 26: {
                // The view focused when the gate opened gets the focus back.
                View view = (View) second;
                if (view != null) {
                    view.requestFocus();
                }
                return;
            }
            default:
                // Other kinds have no cancel work.
                return;
        }
    }

    // ---- Simkl account store (kind 0) ----

    private Context context() {
        return (Context) first;
    }

    private SharedPreferences accounts() {
        return (SharedPreferences) second;
    }

    private static String key(long profileId, String name) {
        return profileId + ":" + name;
    }

    public String getAccountId(long profileId) {
        return accounts().getString(key(profileId, "account"), "");
    }

    public long getGeneration(long profileId) {
        return accounts().getLong(key(profileId, "generation"), 0L);
    }

    /** The generation is the session version: a device-code request is dropped when it changes. */
    public long getSessionVersion(long profileId) {
        return getGeneration(profileId);
    }

    public boolean isConnected(long profileId) {
        return !getAccountId(profileId).isEmpty()
            && !accounts().getString(key(profileId, "session"), "").isEmpty();
    }

    public boolean isDisconnecting(long profileId) {
        return IntegrationStore.hasTransition(context(), profileId);
    }

    /** A new authorization conflicts with an account that is still stored. */
    public boolean hasConflict(long profileId) {
        return isConnected(profileId);
    }

    /**
     * The session: account id as source, generation as position, the integration revision as
     * timestamp (SyncManager.isCurrent compares it with IntegrationStore.getRevision).
     */
    public StreamKey getSession(long profileId) {
        return new StreamKey(profileId, getAccountId(profileId), getGeneration(profileId),
            IntegrationStore.getRevision(context(), profileId));
    }

    public boolean isSessionValid(StreamKey session) {
        long profileId = session.ownerId;
        return isConnected(profileId)
            && !isDisconnecting(profileId)
            && session.position == getGeneration(profileId)
            && getAccountId(profileId).equals(session.source);
    }

    /** Every later session of the profile gets a new generation, so older ones stop matching. */
    public void rotateGeneration(long profileId) {
        String generationKey = key(profileId, "generation");
        accounts().edit().putLong(generationKey, accounts().getLong(generationKey, 0L) + 1L).commit();
    }

    /** Removes the profile's account, name, tier and tokens; the generation stays. */
    public void deleteSessionPrefs(long profileId) {
        SharedPreferences.Editor editor = accounts().edit();
        String prefix = profileId + ":";
        for (String name : accounts().getAll().keySet()) {
            if (name.startsWith(prefix) && !name.equals(key(profileId, "generation"))) {
                editor.remove(name);
            }
        }
        editor.commit();
    }

    /** Profiles with a stored account. */
    public ArrayList<Long> listAccountIds() {
        ArrayList<Long> ids = new ArrayList<>();
        for (Map.Entry<String, ?> entry : accounts().getAll().entrySet()) {
            String name = entry.getKey();
            if (!name.endsWith(":account") || !(entry.getValue() instanceof String)
                || ((String) entry.getValue()).isEmpty()) {
                continue;
            }
            try {
                ids.add(Long.parseLong(name.substring(0, name.length() - ":account".length())));
            } catch (NumberFormatException ignored) {
            }
        }
        return ids;
    }

    /**
     * Stores the account of /users/settings (account id, user name, account type as tier) with
     * the encrypted tokens.
     */
    public void saveAccount(long profileId, JSONObject settings, String encryptedSession) throws JSONException {
        JSONObject account = settings.optJSONObject("account");
        JSONObject user = settings.optJSONObject("user");
        String accountId = account != null ? account.optString("id", "") : "";
        if (accountId.isEmpty()) {
            throw new JSONException("account_missing");
        }
        accounts().edit()
            .putString(key(profileId, "account"), accountId)
            .putString(key(profileId, "name"), user != null ? user.optString("name", "") : "")
            .putString(key(profileId, "tier"), account.optString("type", "free"))
            .putString(key(profileId, "session"), encryptedSession)
            .commit();
    }

    public void saveTokens(StreamKey session, String encryptedTokens) {
        accounts().edit().putString(key(session.ownerId, "session"), encryptedTokens).commit();
    }

    public JSONObject readTokens(StreamKey session)
        throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException,
        IllegalBlockSizeException, NoSuchPaddingException, JSONException {
        String stored = accounts().getString(key(session.ownerId, "session"), "");
        int split = stored.indexOf(':');
        if (split <= 0) {
            throw new JSONException("session_missing");
        }
        byte[] iv = Base64.decode(stored.substring(0, split), Base64.NO_WRAP);
        byte[] sealed = Base64.decode(stored.substring(split + 1), Base64.NO_WRAP);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        try {
            cipher.init(Cipher.DECRYPT_MODE, sessionKey(), new GCMParameterSpec(GCM_TAG_BITS, iv));
        } catch (InvalidAlgorithmParameterException e) {
            throw new InvalidKeyException("session_iv_invalid", e);
        }
        return new JSONObject(new String(cipher.doFinal(sealed), StandardCharsets.UTF_8));
    }

    /** AES-GCM under a key kept in the Android key store: "base64(iv):base64(ciphertext)". */
    public static String encryptJson(JSONObject json)
        throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException,
        IllegalBlockSizeException, NoSuchPaddingException {
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, sessionKey());
        byte[] sealed = cipher.doFinal(json.toString().getBytes(StandardCharsets.UTF_8));
        return Base64.encodeToString(cipher.getIV(), Base64.NO_WRAP) + ":"
            + Base64.encodeToString(sealed, Base64.NO_WRAP);
    }

    private static synchronized SecretKey sessionKey() throws InvalidKeyException, NoSuchAlgorithmException {
        try {
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);
            Key existing = keyStore.getKey(KEY_ALIAS, null);
            if (existing instanceof SecretKey) {
                return (SecretKey) existing;
            }
            KeyGenerator generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
            generator.init(new KeyGenParameterSpec.Builder(KEY_ALIAS,
                KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                .setKeySize(256)
                .build());
            return generator.generateKey();
        } catch (KeyStoreException | CertificateException | IOException | UnrecoverableKeyException
                 | NoSuchProviderException | InvalidAlgorithmParameterException e) {
            throw new InvalidKeyException("session_key_unavailable", e);
        }
    }

    // ---- update report store ((Context, AppDatabase)) ----

    public boolean isAvailable() {
        return database != null;
    }

    /**
     * The content rows of one run, each with its "added" and "deleted" items (the two tabs of the
     * report dialog).
     */
    public ArrayList<ReportItemLists> loadRunItems(long runId) {
        UpdateReportDao dao = ((AppDatabase) database).updateReportDao();
        ArrayList<ReportItemLists> result = new ArrayList<>();
        for (Object row : dao.findContentsByUser(runId)) {
            UpdateReportContentEntity content = (UpdateReportContentEntity) row;
            ReportItemLists lists = new ReportItemLists();
            lists.entity = content;
            lists.addedItems = dao.findContentsByStatus(runId, content.contentType, "added");
            lists.deletedItems = dao.findContentsByStatus(runId, content.contentType, "deleted");
            result.add(lists);
        }
        return result;
    }

    // ---- profile clone helper (kind 10) ----

    /** Values for copyRows overrides: "key1", "sql1", "key2", "sql2", ... */
    public static LinkedHashMap<String, String> mapOf(String... pairs) {
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            map.put(pairs[i], pairs[i + 1]);
        }
        return map;
    }

    /** The cloned id of the source row's column, through temp table clone_&lt;table&gt;. */
    public static String mappedIdSql(String table, String column) {
        return "(SELECT targetId FROM clone_" + table + " WHERE sourceId = s.`" + column + "`)";
    }

    private SupportSQLiteDatabase db() {
        return (SupportSQLiteDatabase) first;
    }

    /** Stops the clone when its tracker (second) was cancelled. */
    public void checkState() {
        ((e_2) second).throwIfCancelled();
    }

    public void createCloneTable(String name) {
        db().execSQL("DROP TABLE IF EXISTS temp.clone_" + name);
        db().execSQL("CREATE TEMP TABLE clone_" + name + " (sourceId INTEGER PRIMARY KEY, targetId INTEGER NOT NULL)");
    }

    public void recordMapping(long sourceId, long targetId, String name) {
        db().execSQL("INSERT OR REPLACE INTO temp.clone_" + name + " (sourceId, targetId) VALUES (?, ?)",
            new Object[]{sourceId, targetId});
    }

    public ArrayList<Long> queryIds(String sql, Object... args) {
        ArrayList<Long> ids = new ArrayList<>();
        try (Cursor cursor = db().query(sql, args)) {
            while (cursor.moveToNext()) {
                if (!cursor.isNull(0)) {
                    ids.add(cursor.getLong(0));
                }
            }
        }
        return ids;
    }

    public long queryCount(String sql, Object... args) {
        try (Cursor cursor = db().query(sql, args)) {
            return cursor.moveToFirst() ? cursor.getLong(0) : 0L;
        }
    }

    /**
     * Copies the rows of table matching where (source alias s) into the same table. Each column
     * takes its override SQL when there is one, else the source value; overrides for columns the
     * table lacks are ignored. idColumn, when given, is left out so the copy gets a new id.
     * Returns the row id of the last row inserted, or -1 when nothing was copied.
     */
    public long copyRows(String table, String idColumn, String where, Object[] args, Map<String, String> overrides) {
        ArrayList<String> columns = new ArrayList<>();
        try (Cursor cursor = db().query("PRAGMA table_info(`" + table + "`)")) {
            int nameIndex = cursor.getColumnIndexOrThrow("name");
            while (cursor.moveToNext()) {
                String column = cursor.getString(nameIndex);
                if (!column.equals(idColumn)) {
                    columns.add(column);
                }
            }
        }
        StringBuilder names = new StringBuilder();
        StringBuilder values = new StringBuilder();
        for (String column : columns) {
            if (names.length() > 0) {
                names.append(", ");
                values.append(", ");
            }
            names.append('`').append(column).append('`');
            String override = overrides != null ? overrides.get(column) : null;
            if (override != null) {
                values.append(override);
            } else {
                values.append("s.`").append(column).append('`');
            }
        }
        String sql = "INSERT INTO `" + table + "` (" + names + ") SELECT " + values
            + " FROM `" + table + "` s WHERE " + where;
        SupportSQLiteStatement statement = db().compileStatement(sql);
        try {
            SimpleSQLiteQuery.bind(statement, args);
            return statement.executeInsert();
        } finally {
            try {
                statement.close();
            } catch (IOException ignored) {
            }
        }
    }
}
