/*
 * A Serializable channel row whose string fields start as empty strings rather than null. Its
 * getters substitute defaults for null and its setters normalize what they store. Equality and
 * hashing use only id, so two rows with the same id are equal whatever their other fields hold.
 */
package com.albevo.wave_iptv;

import java.io.Serializable;
import java.util.Locale;

import app.core.StringUtils;

public class ChaineTVEntity implements Serializable {

    // --- Identifiant unique ---
    public int id;

    public long playlistId;
    public long sourceId;
    public Long lastSeen;
    public int position;

    public String name = "";
    public String logoUrl = "";
    public String streamUrl = "";
    public String category = "";
    public String scaleMode = "inherit";
    public String tvgId = "";
    public int visibility = 0;
    public Integer number = 0;
    public String epgName = "";
    public Integer previousNumber = -1;
    public int quality;
    public Integer lastPosition = -1;
    public boolean hidden;
    public int sortIndex;

    public String customName = "";
    public String groupName = "Autres";
    public boolean favorite = false;
    public String streamType = "";
    public String customSid = "";
    public String directSource = "";
    public boolean locked;
    public Long lastWatched;

    // --- Getters sécurisés ---
    public final String getCustomName() {
        // Writes "" back into the field when it is null, so this getter also changes the object.
        if (customName == null) customName = "";
        return customName;
    }

    /**
     * Uses the custom name when it is non-empty, else the raw name. For example, customName "" and
     * name "News" gives "News". name can still be null if it was assigned directly rather than
     * through setName.
     */
    public final String getDisplayName() {
        String c = getCustomName();
        return c.isEmpty() ? name : c;
    }

    public final String getCategory() {
        return category != null ? category : "";
    }

    /**
     * A null number reads as 0, the same as the field's default.
     */
    public final Integer getNumber() {
        return number != null ? number : 0;
    }

    public final String getDirectSource() {
        return directSource != null ? directSource : "";
    }

    /**
     * Only the value 1 counts as visible; the default 0 and any other value do not.
     */
    public final boolean isVisible() {
        return visibility == 1;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ChaineTVEntity that = (ChaineTVEntity) o;
        // Only id is compared, so entities whose id is still 0 all compare equal.
        return id == that.id;
    }

    @Override
    public final int hashCode() {
        // Returning id keeps hashCode consistent with equals.
        return id;
    }

    // --- Setters utilitaires ---
    public final void setCustomName(String name) {
        // Null becomes "" and other values are trimmed. Category is trimmed too, but the plain
        // setters below keep surrounding whitespace.
        this.customName = name == null ? "" : name.trim();
    }

    public final void setCategory(String category) {
        this.category = category == null ? "" : category.trim();
    }

    public final void setEpgName(String epgName) {
        this.epgName = epgName == null ? "" : epgName;
    }

    public final void setStreamUrl(String streamUrl) {
        this.streamUrl = streamUrl == null ? "" : streamUrl;
    }

    public final void setDirectSource(String directSource) {
        this.directSource = directSource == null ? "" : directSource;
    }

    public final void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl == null ? "" : logoUrl;
    }

    public final void setName(String name) {
        this.name = name == null ? "" : name;
    }

    public final void setTvgId(String tvgId) {
        // Null or blank input becomes "". Anything else is trimmed and lowercased with
        // Locale.ROOT, so " News.HD " becomes "news.hd" whatever the device locale.
        this.tvgId = tvgId == null ? "" : tvgId.trim().isEmpty() ? "" : tvgId.trim().toLowerCase(Locale.ROOT);
    }

    public final void setScaleMode(String scaleMode) {
        this.scaleMode = StringUtils.normalize(scaleMode);
    }

    @Override
    public final String toString() {
        // Shows only id, name, groupName and tvgId.
        return "ChaineTVEntity{" +
                "id=" + id +
                ", nom='" + name + '\'' +
                ", groupe='" + groupName + '\'' +
                ", tvgId='" + tvgId + '\'' +
                '}';
    }
}
