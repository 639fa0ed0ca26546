package app.recording;

import app.core.PlaylistUtils;
import com.albevo.wave_iptv.EpgFragment;
import com.albevo.wave_iptv.entity.CustomGroupEntryEntity;
import java.util.Locale;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Merged one-argument callback.
 * The (playlistId, contentType) form matches custom-group entries of the playlist whose trimmed,
 * upper-cased content type equals contentType.
 * Kind 0 is told the server name a recording stream first delivered data from: it remembers it
 * for the playlist and persists it when it changed.
 * Kind 2 looks the query up as a program key of the bound channel in the guide.
 */
public final class ItemHandler implements Function1 {
    /** The filter form, which has no kind of its own. */
    private static final int KIND_ENTRY_FILTER = -1;

    public final int kind;
    public final Object target;
    public final long id;
    public final String contentType;

    public ItemHandler(long playlistId, String contentType) {
        this.kind = KIND_ENTRY_FILTER;
        this.target = null;
        this.id = playlistId;
        this.contentType = contentType;
    }

    public ItemHandler(Object target, long id, int kind) {
        this.kind = kind;
        this.target = target;
        this.id = id;
        this.contentType = null;
    }

    @Override
    public Object invoke(Object value) {
        switch (kind) {
            case KIND_ENTRY_FILTER: {
                CustomGroupEntryEntity entity = (CustomGroupEntryEntity) value;
                return entity.playlistId == id
                        && entity.contentType.trim().toUpperCase(Locale.ROOT).equals(contentType);
            }
            case 0: {
                StreamUrlResolver resolver = (StreamUrlResolver) target;
                String name = (String) value;
                if (id > 0L && name != null) {
                    // The in-memory choice is updated first; the store is written only when the
                    // previous name differs.
                    String previous = (String) resolver.selectedNames.put(id, name);
                    if (previous == null || !PlaylistUtils.isSameUrl(previous, name)) {
                        try {
                            resolver.client.savePreferredUrlAsync(id, name);
                        } catch (RuntimeException e) {
                            // The remembered name stays even when persisting it fails.
                        }
                    }
                }
                return Unit.INSTANCE;
            }
            case 2:
                // EpgTooltipAction's program-key lookup on the bound channel; null when none.
                return ((EpgFragment) target).searchPrograms(id, (String) value);
            default:
                return null;
        }
    }
}
