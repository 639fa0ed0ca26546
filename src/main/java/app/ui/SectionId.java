/*
 * Identifies a section in one of three forms: a built-in SectionType, a custom numeric id, or a
 * remote name and id pair. toKey turns each form into a string, and parse reads such a string
 * back, so the id can be stored and restored. equals and hashCode compare all four fields, so two
 * ids built the same way are equal.
 */
package app.ui;

import android.net.Uri;
import android.text.TextUtils;

import java.util.Objects;

public final class SectionId {
    public final SectionType kind;
    public final long number;
    public final String remoteId;
    public final String remoteName;

    /**
     * Built-in ids use -1 as their number, the same as remote ids.
     */
    public static SectionId ofBuiltin(SectionType listType) {
        return new SectionId(listType, -1L);
    }

    public static SectionId ofCustom(long number) {
        return new SectionId(null, number);
    }

    /**
     * The remote name may hold only lowercase letters, digits and underscores, and the id must be
     * 1 to 4096 characters long; otherwise the throw helper is called. parse catches
     * IllegalArgumentException and turns a rejected key into null.
     */
    public static SectionId ofRemote(String remoteName, String remoteId) {
        if (remoteName.matches("[a-z0-9_]+") && !remoteId.isEmpty() && remoteId.length() <= 4096) {
            return new SectionId(remoteName, remoteId);
        }
        com.google.protobuf.ThrowHelper.throwIllegalArgument("Invalid remote section identity");
        return null;
    }

    public SectionId(SectionType kind, long number) {
        this.kind = kind;
        this.number = number;
        this.remoteName = null;
        this.remoteId = null;
    }

    public SectionId(String remoteName, String remoteId) {
        this.kind = null;
        this.number = -1L;
        this.remoteName = remoteName;
        this.remoteId = remoteId;
    }

    public boolean isBuiltin() {
        return this.kind != null;
    }

    /**
     * The remote id is URI-encoded, which escapes any colon in it. Because the name cannot contain
     * a colon, parse can split on the first two colons. Example: name tv and id a:b give
     * remote:tv:a%3Ab.
     */
    public String toKey() {
        if (this.remoteName != null) {
            return "remote:" + this.remoteName + ":" + Uri.encode(this.remoteId);
        }
        SectionType listType = this.kind;
        if (listType != null) {
            return listType.name();
        }
        return "custom:" + this.number;
    }

    public static SectionId parse(String key) {
        String trim;
        if (TextUtils.isEmpty(key) || (trim = key.trim()).isEmpty()) {
            return null;
        }
        if (trim.startsWith("remote:")) {
            // A limit of 3 keeps everything after the second colon in the last part.
            String[] split = trim.split(":", 3);
            if (split.length != 3) {
                return null;
            }
            try {
                return ofRemote(split[1], Uri.decode(split[2]));
            } catch (IllegalArgumentException unused) {
                return null;
            }
        }
        // The custom prefix is matched ignoring case, unlike the remote prefix. Only positive
        // numbers are accepted, so custom:0 and custom:-4 give null.
        if (trim.regionMatches(true, 0, "custom:", 0, 7)) {
            String trim2 = trim.substring(7).trim();
            if (TextUtils.isEmpty(trim2)) {
                return null;
            }
            try {
                long parsed = Long.parseLong(trim2);
                if (parsed > 0) {
                    return ofCustom(parsed);
                }
                return null;
            } catch (NumberFormatException unused2) {
                return null;
            }
        }
        try {
            // Any other key must be the exact name of a SectionType constant; unknown names give
            // null.
            return ofBuiltin(SectionType.valueOf(trim));
        } catch (IllegalArgumentException unused3) {
            return null;
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof SectionId)) {
            return false;
        }
        SectionId sectionId = (SectionId) obj;
        return this.number == sectionId.number && this.kind == sectionId.kind && Objects.equals(this.remoteName, sectionId.remoteName) && Objects.equals(this.remoteId, sectionId.remoteId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.kind, Long.valueOf(this.number), this.remoteName, this.remoteId);
    }

    @Override
    public String toString() {
        return toKey();
    }
}
