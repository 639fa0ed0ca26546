/*
 * Process-wide holder for parental-control state: it takes the parental code and group lock DAOs
 * from the app database, creates a single-thread executor and a main-thread handler, and keeps an
 * in-memory record of locked group ids per pair of ids. isPinProtected queries the database
 * synchronously and blocks its caller, which is why DispatchTask kind 0 posts its result back
 * through mainHandler.
 */
package account;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.dao.GroupLockDao;
import com.albevo.wave_iptv.dao.ParentalCodeDao;
import com.albevo.wave_iptv.entity.ParentalCodeEntity;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

public final class ParentalLockManager {

    public static volatile ParentalLockManager instance;

    public final Context context;
    public final ParentalCodeDao parentalCodeDao;
    public final GroupLockDao groupLockDao;
    public final ExecutorService executor;
    public final Handler mainHandler;

    public final ConcurrentHashMap lockCache = new ConcurrentHashMap<>();
    public static final AtomicLong counter = new AtomicLong();

    /**
     * Double-checked locking on the volatile field builds one manager on first use; later calls
     * return it and ignore their context argument.
     */
    public static ParentalLockManager getInstance(Context context) {
        if (instance == null) {
            synchronized (ParentalLockManager.class) {
                if (instance == null) {
                    instance = new ParentalLockManager(context);
                }
            }
        }
        return instance;
    }

    public ParentalLockManager(Context context) {
        // Holding the application context keeps the singleton from retaining an Activity.
        this.context = context.getApplicationContext();
        AppDatabase db = AppDatabase.getInstance(this.context);
        this.parentalCodeDao = db.parentalCodeDao();
        this.groupLockDao = db.groupLockDao();
        this.executor = Executors.newSingleThreadExecutor();
        this.mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Returns 64 lowercase hex characters, two per digest byte, so byte 0x0a becomes "0a"; null
     * only if the platform has no SHA-256.
     */
    public static String sha256(String input) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] hash = digest.digest(input.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder(hash.length * 2);
            for (byte b : hash) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }

    public final void setLocked(long userId, long secondId, long groupId, boolean locked) {
        // The cache key joins the two ids with a colon, so 5 and 7 give "5:7"; the map for a key
        // is created on first use, and it holds only locked group ids because unlocking removes
        // the entry.
        String key = userId + ":" + secondId;
        app.dao.ObjectFactory factory = new app.dao.ObjectFactory(21);
        java.util.Map map = (java.util.Map) lockCache.computeIfAbsent(key, factory);
        if (locked) {
            map.put(groupId, Boolean.TRUE);
        } else {
            map.remove(groupId);
        }
    }

    public final boolean isPinProtected(long userId) {
        try {
            ParentalCodeEntity entity = parentalCodeDao.findByUser(userId);
            // True only for an active entry whose PIN is non-blank after trimming; any exception
            // from the lookup yields false.
            return entity != null && entity.getPinCode() != null
                    && !entity.getPinCode().trim().isEmpty() && entity.isActive();
        } catch (Exception e) {
            return false;
        }
    }
}
