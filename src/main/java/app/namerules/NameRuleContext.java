/*
 * Describes what a name rule works on: a target mode (the engine treats GROUPS apart from every
 * other mode), a content type, a scope kind, and the user, playlist and group ids that pick the
 * rows. Instances are immutable values. copy derives a variant with a different content type or
 * scope kind, while equals and hashCode cover all six fields.
 */
package app.namerules;

import androidx.media3.exoplayer.analytics.CompositeKeyFormatter;
import androidx.media3.exoplayer.hls.UserKeyBuilder;

public final class NameRuleContext {
    public final ContextScope targetMode;
    public final ContentType selectedContentType;
    public final PlaylistSource scopeKind;
    public final long userId;
    public final long playlistId;
    public final long groupId;

    public NameRuleContext(
        ContextScope targetMode,
        ContentType selectedContentType,
        PlaylistSource scopeKind,
        long userId,
        long playlistId,
        long groupId
    ) {
        this.targetMode = targetMode;
        this.selectedContentType = selectedContentType;
        this.scopeKind = scopeKind;
        this.userId = userId;
        this.playlistId = playlistId;
        this.groupId = groupId;
    }

    /** Copies a context; bit 2 of {@code mask} keeps its content type, bit 4 keeps its scope kind. */
    public static NameRuleContext copy(NameRuleContext context, ContentType selectedContentType, PlaylistSource scopeKind,
            int mask) {
        // With mask 6 both bits are set, and the result equals the source field by field. With
        // mask 0 both given values are used. A set bit makes the matching argument unused, and
        // targetMode and the three ids always come from the source context.
        ContentType newContentType = (mask & 2) != 0 ? context.selectedContentType : selectedContentType;
        PlaylistSource newScopeKind = (mask & 4) != 0 ? context.scopeKind : scopeKind;
        return new NameRuleContext(context.targetMode, newContentType, newScopeKind, context.userId,
                context.playlistId, context.groupId);
    }

    @Override
    public final boolean equals(Object o) {
        if (this != o) {
            if (o instanceof NameRuleContext) {
                NameRuleContext other = (NameRuleContext) o;
                // Enum fields compare by identity and ids by value, and every one of the six must
                // match for equality.
                if (targetMode == other.targetMode && selectedContentType == other.selectedContentType
                        && scopeKind == other.scopeKind && userId == other.userId
                        && playlistId == other.playlistId && groupId == other.groupId) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // hashCode is called on all three enum fields, so none of them may be null when a context
        // is hashed, for example as a map key.
        int result = targetMode.hashCode() * 31;
        result = (selectedContentType.hashCode() + result) * 31;
        result = CompositeKeyFormatter.hashLong(
                CompositeKeyFormatter.hashLong((scopeKind.hashCode() + result) * 31, 31, userId), 31, playlistId);
        return Long.hashCode(groupId) + result;
    }

    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder("NameRuleContext(targetMode=");
        builder.append(targetMode);
        builder.append(", selectedContentType=");
        builder.append(selectedContentType);
        builder.append(", scopeKind=");
        builder.append(scopeKind);
        builder.append(", userId=");
        builder.append(userId);
        CompositeKeyFormatter.appendLongField(playlistId, ", playlistId=", ", groupId=", builder);
        return UserKeyBuilder.appendLongAndFinish(builder, groupId, ")");
    }
}
