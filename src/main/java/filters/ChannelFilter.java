package filters;

import com.albevo.wave_iptv.entity.CustomGroupEntryEntity;

import kotlin.jvm.functions.Function1;

/**
 * Mapping functions chosen by kind. Kind 1 maps a custom group entry to its content id.
 */
public final class ChannelFilter implements Function1 {
    public final int kind;

    public ChannelFilter(int kind) {
        this.kind = kind;
    }

    @Override
    public Object invoke(Object value) {
        switch (kind) {
            case 1:
                return ((CustomGroupEntryEntity) value).contentId;
            default:
                // No caller builds another kind: it maps to nothing.
                return null;
        }
    }
}
