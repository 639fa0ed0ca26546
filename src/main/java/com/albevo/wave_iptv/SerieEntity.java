/*
 * Holds one series row as public mutable fields and writes it to an Android Parcel in a fixed
 * field order. Two setters clean up values on the way in. setGroup replaces null with "Autres",
 * and getGroup returns the same fallback. setExternalId turns blank or placeholder ids into null.
 */
package com.albevo.wave_iptv;

import android.os.Parcel;
import android.os.Parcelable;

import app.epg3.EntityCreator;

public class SerieEntity implements Parcelable {

    /**
     * Parcel rebuilds entities through this creator, so whatever it reads must follow
     * writeToParcel's write order field for field.
     */
    public static final Parcelable.Creator<SerieEntity> CREATOR = new EntityCreator(1);

    public int providerId;
    public long serieId;
    public String externalId;
    public String title;
    public int episodeCount;
    public int seasonCount;
    public String group;
    public String sortKey;
    public long episodeNumber;
    public String description;
    public String posterUrl;
    public String searchKey;
    public String streamUrl;
    public String imageUrl;
    public String genre;
    public String language;
    public int year;
    public Long updatedAt;
    public int position;
    public long addedTime;
    public long modifiedTime;
    public String director ;
    public String cast;
    public String studio ;
    public String subtitles ;
    public String backdropUrl ;
    public int minAge;
    public String plot;
    public int runtime;
    public String trailerUrl;
    public String tagline;
    /** Title in the user's language, shown before title when not blank; no loader fills it, so it stays null. */
    public String localizedName;
    /**
     * The series' original title, which the details screen shows before title when not blank; the
     * series table has no such column and no loader fills it, so it stays null.
     */
    public String originalName;
    public boolean favorite;

    /**
     * The fallback is only returned, not stored, so the field itself can stay null.
     */
    public final String getGroup() {
        String result = this.group;
        if (result == null) {
            result = "Autres";
        }
        return result;
    }

    /**
     * Direct writes to the public field bypass this fallback. That means group can still be null,
     * and writeToParcel writes the raw field.
     */
    public final void setGroup(String group) {
        if (group == null) {
            group = "Autres";
        }
        this.group = group;
    }

    public final void setExternalId(String externalId) {
        if (externalId == null) {
            this.externalId = null;
            return;
        }
        // For example, " 123 " is stored as "123", while " N/A ", "NULL" and "   " are all stored
        // as null.
        String value = externalId.trim();
        if (value.isEmpty() || "null".equalsIgnoreCase(value) || "n/a".equalsIgnoreCase(value)) {
            this.externalId = null;
        } else {
            this.externalId = value;
        }
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        // The reader depends on this exact sequence. A new field has to be written and read at the
        // same position in both places, or every later field shifts.
        dest.writeInt(this.providerId);
        dest.writeString(this.title);
        dest.writeString(this.description);
        dest.writeString(this.posterUrl);
        dest.writeString(this.group);
        dest.writeString(this.genre);
        dest.writeString(this.language);
        dest.writeInt(this.year);
        dest.writeLong(this.addedTime);
        dest.writeLong(this.modifiedTime);
        dest.writeString(this.imageUrl);
        dest.writeString(this.streamUrl);
        // The boolean goes out as one byte, 1 for true and 0 for false.
        dest.writeByte((byte) (this.favorite ? 1 : 0));
        dest.writeString(this.backdropUrl);
        dest.writeInt(this.minAge);
        dest.writeInt(this.runtime);
        dest.writeString(this.trailerUrl);
        dest.writeString(this.plot);
        dest.writeString(this.tagline);
        dest.writeInt(this.position);
        dest.writeString(this.director);
        dest.writeString(this.cast);
        dest.writeInt(this.seasonCount);
        dest.writeString(this.subtitles);
        dest.writeString(this.studio);
        dest.writeInt(this.episodeCount);
        dest.writeLong(this.serieId);
        dest.writeLong(this.episodeNumber);
        // writeValue is used because updatedAt is a nullable Long. writeValue records the value's
        // type, so a null survives the round trip, which writeLong could not do.
        dest.writeValue(this.updatedAt);
        dest.writeString(this.sortKey);
        dest.writeString(this.searchKey);
        dest.writeString(this.externalId);
        dest.writeString(this.localizedName);
        dest.writeString(this.originalName);
    }

    public SerieEntity() {
    }

    /**
     * The int argument is ignored, so this builds the same empty entity as the no-argument
     * constructor.
     */
    public SerieEntity(int i) {
    }
}
