/*
 * Kotlin Function0 used as a chain of readiness callbacks for EpgFragment, each returning Unit.
 * Mode 0 ensures a group is loaded, passing as its completion a mode 1 ReadyCallback with the same
 * token, group and flag. Mode 1 then opens the group when the flag is set or focuses it otherwise.
 * Any other mode starts a preview for a URL. Each step first checks that its token is still
 * current, so results of superseded requests are dropped.
 */
package app.epg3;

import com.albevo.wave_iptv.EpgFragment;
import com.albevo.wave_iptv.entity.GroupEntity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.text.Regex;

public final class ReadyCallback implements Function0 {
    public final int mode;
    public final EpgFragment fragment;
    public final long requestToken;
    public final Object payload;
    public final boolean enabled;

    public ReadyCallback(EpgFragment epgFragment, long token, Object payload, boolean enabled, int mode) {
        this.mode = mode;
        this.fragment = epgFragment;
        this.requestToken = token;
        this.payload = payload;
        this.enabled = enabled;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        int mode = this.mode;
        boolean enabled = this.enabled;
        long token = this.requestToken;
        EpgFragment epgFragment = this.fragment;
        Object payload = this.payload;
        switch (mode) {
            case 0:
                final GroupEntity groupEntity = (GroupEntity) payload;
                // The check is repeated in mode 1, because groups may have been reset or a newer
                // request made while the group loaded.
                if (epgFragment.groupsReady && !epgFragment.isStaleGroupRequest(groupEntity.id, Long.valueOf(token))) {
                    // 8 is the default-argument mask of the generated overload
                    EpgFragment.ensureGroupLoaded(epgFragment, groupEntity, true, new ReadyCallback(epgFragment, token, groupEntity, enabled, 1), null, token, 8);
                }
                return Unit.INSTANCE;
            case 1:
                final GroupEntity groupEntity2 = (GroupEntity) payload;
                if (epgFragment.groupsReady && !epgFragment.isStaleGroupRequest(groupEntity2.id, Long.valueOf(token))) {
                    if (enabled) {
                        epgFragment.openGroup(groupEntity2);
                    } else {
                        epgFragment.focusGroup(token, groupEntity2);
                    }
                }
                return Unit.INSTANCE;
            default:
                // The payload is a GroupEntity in modes 0 and 1 and a URL string otherwise; a
                // mismatched payload fails the cast with ClassCastException.
                String videoUrl = (String) payload;
                Regex regex = EpgFragment.PATTERN;
                // Only the preview whose token equals previewRequestId runs, so an older request
                // that completes late is ignored. The URL and flag are recorded only after
                // startPreview.
                if (epgFragment.isAdded() && token == epgFragment.previewRequestId) {
                    epgFragment.startPreview(videoUrl, enabled);
                    epgFragment.rememberPreviewUrl(videoUrl);
                    epgFragment.lastPreviewFlag = enabled;
                    epgFragment.refreshPreviewState();
                }
                return Unit.INSTANCE;
        }
    }
}
