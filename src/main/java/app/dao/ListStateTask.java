package app.dao;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import app.core.PlayerSettings;
import app.playback.PanelVisibilityCallback;
import app.playback.PlayerAdvancedOptions;

import com.albevo.wave_iptv.simkl.persistence.SimklDao;

import org.json.JSONObject;

import app.sync.SyncImporter;

import app.ui.StreamKey;

/**
 * The fields are typed Object because the class has two unrelated roles. The first constructor
 * sets it up as a DAO write, the second as a panel visibility callback (the player options' clock
 * overlay switch). Each method casts the fields for its own constructor.
 */
public final class ListStateTask implements ProgressAction, PanelVisibilityCallback {
    public final Object key;
    public final Object status;
    public final Object source;
    public final Object kind;
    public final Object path;
    public final Object meta;

    public ListStateTask(StreamKey key, String status, String source, String kind, String path, JSONObject meta) {
        this.key = key;
        this.status = status;
        this.source = source;
        this.kind = kind;
        this.path = path;
        this.meta = meta;
    }

    @Override
    public Object apply(SimklDao dao) {
        StreamKey key = (StreamKey) this.key;
        String status = (String) this.status;
        String source = (String) this.source;
        String kind = (String) this.kind;
        String path = (String) this.path;
        JSONObject meta = (JSONObject) this.meta;
        // The records of the list collection (status) are replaced by a copy of the staged ones
        // (source), and the staged records are deleted at the end.
        dao.setActionPayload(key.ownerId, key.position, key.source, status);
        dao.updateRecord(key.ownerId, key.source, source, key.position, status);
        if ("items".equals(kind)) {
            dao.insertRecord(SyncImporter.buildSnapshotRecord(
                    key,
                    "meta",
                    "list_read:" + path.substring(path.lastIndexOf('/') + 1),
                    meta));
        }
        dao.setActionPayload(key.ownerId, key.position, key.source, source);
        return null;
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        PlayerAdvancedOptions options = (PlayerAdvancedOptions) this.key;
        PlayerSettings settings = (PlayerSettings) this.status;
        TextView stateText = (TextView) this.source;
        View timezoneRow = (View) this.kind;
        View resetRow = (View) this.path;
        View forceHourFormatRow = (View) this.meta;

        settings.setClockOverlayEnabled(visible);
        PlayerAdvancedOptions.setStateText(stateText, visible);

        // Hidden rows also lose focusability, so navigation skips them. Null rows are ignored.
        int visibility = visible ? View.VISIBLE : View.GONE;

        if (timezoneRow != null) {
            timezoneRow.setVisibility(visibility);
            timezoneRow.setFocusable(visibility == View.VISIBLE);
        }
        if (resetRow != null) {
            resetRow.setVisibility(visibility);
            resetRow.setFocusable(visibility == View.VISIBLE);
        }
        if (forceHourFormatRow != null) {
            forceHourFormatRow.setVisibility(visibility);
            forceHourFormatRow.setFocusable(visibility == View.VISIBLE);
        }

        options.host.onOverlayChanged();
    }

    /**
     * context is not stored.
     */
    public ListStateTask(PlayerAdvancedOptions options, PlayerSettings settings, Context context, TextView stateText,
            View timezoneRow, View resetRow, View forceHourFormatRow) {
        this.key = options;
        this.status = settings;
        this.source = stateText;
        this.kind = timezoneRow;
        this.path = resetRow;
        this.meta = forceHourFormatRow;
    }
}
