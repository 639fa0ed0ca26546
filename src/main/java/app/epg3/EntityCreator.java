/*
 * Rebuilds film or series entities from a Parcel for Android's Parcelable machinery. One creator
 * class serves both types, chosen by the kind passed at construction: 0 yields FilmEntity and any
 * other value yields SerieEntity. Each entity starts empty and its fields are filled by sequential
 * reads. The read sequence must therefore match the write sequence field for field, because one
 * extra or missing read shifts every later value.
 */
package app.epg3;

import android.os.Parcel;
import android.os.Parcelable;

import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.SerieEntity;

public final class EntityCreator implements Parcelable.Creator {
    public final int kind;

    /**
     * The kind is fixed for the creator's lifetime, so createFromParcel and newArray always agree
     * on the element type.
     */
    public EntityCreator(int i) {
        this.kind = i;
    }

    /**
     * Reads start at the Parcel's current position and advance it, so the Parcel must be
     * positioned at the first field when this is called.
     */
    @Override
    public final Object createFromParcel(Parcel parcel) {
        switch (this.kind) {
            case 0:
                FilmEntity filmEntity = new FilmEntity(0);
                filmEntity.type = parcel.readInt();
                filmEntity.title = parcel.readString();
                filmEntity.originalTitle = parcel.readString();
                filmEntity.releaseDate = parcel.readString();
                filmEntity.genre = parcel.readString();
                filmEntity.imageUrl = parcel.readString();
                filmEntity.posterUrl = parcel.readString();
                filmEntity.rank = parcel.readInt();
                filmEntity.addedTime = parcel.readLong();
                filmEntity.updatedTime = parcel.readLong();
                filmEntity.quality = parcel.readString();
                filmEntity.country = parcel.readString();
                // Booleans travel as one byte; any nonzero byte reads as true.
                filmEntity.favorite = parcel.readByte() != 0;
                filmEntity.subtitleUrl = parcel.readString();
                filmEntity.firstAired = parcel.readString();
                filmEntity.episodeCount = parcel.readInt();
                filmEntity.studio = parcel.readString();
                filmEntity.description = parcel.readString();
                filmEntity.watchProgress = parcel.readInt();
                filmEntity.startTime = parcel.readLong();
                filmEntity.endTime = parcel.readLong();
                // readValue is used for the boxed Long because it reads a type tag first and can
                // return null, which readLong cannot.
                filmEntity.fileSize = (Long) parcel.readValue(Long.class.getClassLoader());
                filmEntity.streamUrl = parcel.readString();
                filmEntity.tmdbId = parcel.readString();
                filmEntity.director = parcel.readString();
                filmEntity.cast = parcel.readString();
                filmEntity.writer = parcel.readString();
                // Same tagged read, here for a nullable Integer score.
                filmEntity.score = (Integer) parcel.readValue(Integer.class.getClassLoader());
                filmEntity.runtime = parcel.readString();
                filmEntity.language = parcel.readString();
                filmEntity.trailerUrl = parcel.readString();
                filmEntity.sourceType = parcel.readString();
                filmEntity.durationSeconds = parcel.readInt();
                filmEntity.imdbId = parcel.readString();
                filmEntity.ratingLabel = parcel.readString();
                return filmEntity;
            default:
                // The series layout has its own sequence. For example, after the backdrop string
                // come two ints, where the film layout has two strings and then one int, so the
                // kind must match the type that was written.
                SerieEntity serieEntity = new SerieEntity(0);
                serieEntity.providerId = parcel.readInt();
                serieEntity.title = parcel.readString();
                serieEntity.description = parcel.readString();
                serieEntity.posterUrl = parcel.readString();
                serieEntity.group = parcel.readString();
                serieEntity.genre = parcel.readString();
                serieEntity.language = parcel.readString();
                serieEntity.year = parcel.readInt();
                serieEntity.addedTime = parcel.readLong();
                serieEntity.modifiedTime = parcel.readLong();
                serieEntity.imageUrl = parcel.readString();
                serieEntity.streamUrl = parcel.readString();
                serieEntity.favorite = parcel.readByte() != 0;
                serieEntity.backdropUrl = parcel.readString();
                serieEntity.minAge = parcel.readInt();
                serieEntity.runtime = parcel.readInt();
                serieEntity.trailerUrl = parcel.readString();
                serieEntity.plot = parcel.readString();
                serieEntity.tagline = parcel.readString();
                serieEntity.position = parcel.readInt();
                serieEntity.director = parcel.readString();
                serieEntity.cast = parcel.readString();
                serieEntity.seasonCount = parcel.readInt();
                serieEntity.subtitles = parcel.readString();
                serieEntity.studio = parcel.readString();
                serieEntity.episodeCount = parcel.readInt();
                // serieId and episodeNumber are plain longs and cannot be null, unlike updatedAt
                // just below.
                serieEntity.serieId = parcel.readLong();
                serieEntity.episodeNumber = parcel.readLong();
                serieEntity.updatedAt = (Long) parcel.readValue(Long.class.getClassLoader());
                serieEntity.sortKey = parcel.readString();
                serieEntity.searchKey = parcel.readString();
                serieEntity.externalId = parcel.readString();
                serieEntity.localizedName = parcel.readString();
                serieEntity.originalName = parcel.readString();
                return serieEntity;
        }
    }

    @Override
    public final Object[] newArray(int i) {
        switch (this.kind) {
            case 0:
                return new FilmEntity[i];
            default:
                return new SerieEntity[i];
        }
    }
}
