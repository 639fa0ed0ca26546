/*
 * Packs several unrelated callbacks into one object whose behaviour depends on kind and on what
 * payload and target hold, and each method casts those two fields to the types it expects. The
 * selector callbacks route a chosen SelectorChoice into a dialog. perform and run do data work
 * against a LatencyCache worker: they sync one media binding, flush pending reconciliation, or
 * clear stored report items. Passing the wrong payload or target for a method fails with
 * ClassCastException.
 */
package app.theme2;

import android.app.Dialog;
import android.content.DialogInterface;

import com.albevo.wave_iptv.privavia.persistence.PrivaViaDao;

import app.onboarding.callbacks.LatencyCache;

import androidx.appcompat.app.AlertDialog;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONObject;

import app.privavia.sync.AccountAction;
import app.privavia.sync.AuthStore;
import app.privavia.sync.PrivaViaException;
import app.privavia.sync.PrivaViaRepository;
import app.privavia.sync.MediaId;
import app.privavia.sync.SyncReporter;
import app.privavia.sync.ThrowingTask;
import app.history.ChannelSyncManager;
import app.dao.AppDaoImpl;

public final class DispatchAdapter implements ChangeListener, ActionListener, ThrowingTask, AccountAction  {
    public final Object target;
    public final Object payload;
    public final int kind;

    /**
     * Builds the kind 1 form used by onAction: target receives the choice first, then the dialog
     * held in slot 0 of payload is dismissed.
     */
    public DispatchAdapter(ChangeListener target, Dialog[] payload) {
        this.kind = 1;
        this.target = target;
        this.payload = payload;
    }

    public DispatchAdapter(Object payload, Object target, int kind) {
        this.kind = kind;
        this.payload = payload;
        this.target = target;
    }

    @Override
    public void onChange(SelectorChoice choice) {
        // payload is a one-slot holder, so the dialog can be stored after this adapter is built;
        // while the slot is empty the choice is dropped.
        Dialog[] dialogRef = (Dialog[]) payload;
        DialogInterface.OnClickListener listener = (DialogInterface.OnClickListener) target;
        Dialog dialog = dialogRef[0];
        if (dialog != null) {
            // The choice key must be a decimal integer such as "2", which becomes the which
            // argument; any other key throws NumberFormatException.
            listener.onClick(dialog, Integer.parseInt(choice.key));
        }
    }

    @Override
    public void onAction(SelectorChoice choice) {
        switch (kind) {
            case 1: {
                ChangeListener adapter = (ChangeListener) target;
                Dialog[] dialogRef = (Dialog[]) payload;
                adapter.onChange(choice);
                Dialog dialog = dialogRef[0];
                if (dialog != null) {
                    dialog.dismiss();
                }
                return;
            }

            default: {
                // Records the choice in slot 0 of the caller's array before dismissing, so the
                // choice is already in place when dismissal begins.
                SelectorChoice[] chosen = (SelectorChoice[]) payload;
                AlertDialog dialog = (AlertDialog) target;
                chosen[0] = choice;
                dialog.dismiss();
                return;
            }
        }
    }

    @Override
    public Object perform(LatencyCache worker) throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException,
            BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, PrivaViaException {
        // The worker's maxSize is read before any work is done, and that value is later passed to
        // notifyChanged as the generation.
        long generation = worker.maxSize;
        PrivaViaRepository repo = (PrivaViaRepository) payload;
        MediaId entity = (MediaId) target;
        AuthStore session = repo.session;
        repo.upsertBinding(worker, entity);
        long contentId = entity.contentId;
        long playlistId = entity.playlistId;
        try {
            new ChannelSyncManager(repo).syncEntity(worker, entity);
        } finally {
            // This block sits inside finally, so it also runs when syncEntity throws, before the
            // exception propagates. Both ids must be positive and the worker must hold the current
            // session for the watchlist bump and the change notice.
            if (playlistId > 0 && contentId > 0 && session.isCurrentSession(worker)) {
                repo.bumpWatchlistRevision(worker, 0L);
                repo.notifyChanged(generation);
            }
        }
        return null;
    }

    @Override
    public final Object run() throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException,
            BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, PrivaViaException  {
        switch (kind) {
            case 3: {
                AppDaoImpl daoImpl = (AppDaoImpl) payload;
                LatencyCache worker = (LatencyCache) target;
                daoImpl.flushPendingReconcile(worker);
                return null;
            }

            default: {
                SyncReporter reporter = (SyncReporter) payload;
                LatencyCache worker = (LatencyCache) target;
                // Any other kind clears stored report items: optString gives an empty string for a
                // missing id, so no removal happens and 0 is returned.
                JSONObject state = reporter.loadSnapshot(worker, "report:state");
                Integer value = 0;
                if (!state.optString("id").isEmpty()) {
                    PrivaViaDao dao = reporter.store.getDao();
                    long generation = worker.maxSize;
                    String key = (String) worker.store;
                    // For id 42 this builds "report:item:42:%", and the Integer from removeEntry
                    // is returned as is.
                    String prefix = "report:item:" + state.optString("id") + ":%";
                    value = dao.removeEntry(generation, worker.currentSize, key, prefix);
                }
                return value;
            }
        }
    }
}
