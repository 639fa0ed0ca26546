/*
 * Holds one film's metadata and playback state as public fields, so it can be passed between
 * Android components as a Parcelable or as a Serializable. writeToParcel flattens the fields into
 * a fixed sequence, and CREATOR rebuilds an instance from that sequence, so both sides must agree
 * on order and types. The genre getter and setter substitute "Autres" for null. setTrailerUrl
 * normalises placeholder text to null.
 */
package com.albevo.wave_iptv;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

import app.epg3.EntityCreator;

public class FilmEntity implements Serializable, Parcelable {

    public String title;
    public String originalTitle;
    public String description;
    public String releaseDate;
    public Long fileSize;
    public Integer score;
    public String imageUrl;
    public String posterUrl;
    public int rank;
    public long addedTime;
    public long updatedTime;
    public String quality;
    public String country;
    public String streamUrl;
    public String genre;
    public boolean favorite;
    public String subtitleUrl;
    public int type;
    public String firstAired;
    public int episodeCount;
    public String studio;
    public String language;
    public String tmdbId;
    public String director;
    public String cast;
    public String writer;
    public String trailerUrl;
    public long startTime;
    public long endTime;
    public String runtime;
    public int watchProgress;
    /** Kind of source the film came from ("series" for a series listed among the films); null when unknown. */
    public String sourceType;
    /** Running time in seconds; 0 when unknown. */
    public int durationSeconds;
    /** IMDb id (tt...); null when unknown. */
    public String imdbId;
    /** Age or content rating label shown on the details screen; null when unknown. */
    public String ratingLabel;

    public FilmEntity() {
    }

    /**
     * Android looks up a static field named exactly CREATOR to unparcel this class, so renaming or
     * removing it breaks reading FilmEntity from a Parcel.
     */
    public static final Parcelable.Creator<FilmEntity> CREATOR = new EntityCreator(0);

    /**
     * The field is public and can still be set to null directly, so callers should read genre
     * through this getter to get the "Autres" fallback.
     */
    public final String getGenre() {
        String str = this.genre;
        return str != null ? str : "Autres";
    }
    public final void setGenre(String genre) {
        this.genre = genre == null ? "Autres" : genre;
    }
    // Stores the trimmed value, or null when it is blank, "null" or "n/a".
    public final void setTrailerUrl(String url) {
        if (url == null) {
            trailerUrl = null;
            return;
        }
        String trimmed = url.trim();
        if (trimmed.isEmpty()
                || "null".equalsIgnoreCase(trimmed)
                || "n/a".equalsIgnoreCase(trimmed)) {
            trailerUrl = null;
        } else {
            trailerUrl = trimmed;
        }
    }
    @Override
    public final int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        // The reader must consume values in exactly this order and with the same types. A new
        // field has to be added at the same position on both sides, or every later value shifts.
        dest.writeInt(this.type);
        dest.writeString(this.title);
        dest.writeString(this.originalTitle);
        dest.writeString(this.releaseDate);
        dest.writeString(this.genre);
        dest.writeString(this.imageUrl);
        dest.writeString(this.posterUrl);
        dest.writeInt(this.rank);
        dest.writeLong(this.addedTime);
        dest.writeLong(this.updatedTime);
        dest.writeString(this.quality);
        dest.writeString(this.country);
        // The boolean travels as a byte, 1 or 0, so the reading side must turn a non-zero byte
        // back into true.
        dest.writeByte((byte) (this.favorite ? 1 : 0));
        dest.writeString(this.subtitleUrl);
        dest.writeString(this.firstAired);
        dest.writeInt(this.episodeCount);
        dest.writeString(this.studio);
        dest.writeString(this.description);
        dest.writeInt(this.watchProgress);
        dest.writeLong(this.startTime);
        dest.writeLong(this.endTime);
        // writeValue writes a type tag before the value, so a null fileSize or score comes back as
        // null rather than 0.
        dest.writeValue(this.fileSize);
        dest.writeString(this.streamUrl);
        dest.writeString(this.tmdbId);
        dest.writeString(this.director);
        dest.writeString(this.cast);
        dest.writeString(this.writer);
        dest.writeValue(this.score);
        dest.writeString(this.runtime);
        dest.writeString(this.language);
        dest.writeString(this.trailerUrl);
        dest.writeString(this.sourceType);
        dest.writeInt(this.durationSeconds);
        dest.writeString(this.imdbId);
        dest.writeString(this.ratingLabel);
    }

    // The argument is ignored.
    public FilmEntity(int i) {
    }
}
