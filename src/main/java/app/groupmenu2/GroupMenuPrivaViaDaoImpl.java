/*
 * Serves two unrelated roles through one set of Object fields, and the constructor used decides
 * which role an instance has. Built from a Lottie AnimatableTransform, it holds keyframe
 * animations for anchor point, position, scale, rotation, opacity and skew. getMatrix and
 * getMatrixForRepeater combine their current values into one reused Matrix, applyValueCallback
 * replaces or creates those animations, and addAnimationsToLayer and addListener attach them to a
 * layer. Built from a Room database, it implements the group-menu DAO and the binding, outbox and
 * snapshot DAO. Read methods bind arguments into a pooled RoomSQLiteQuery and map cursor rows to
 * entities; write methods run a prepared statement or adapter taken from a field inside a
 * transaction, with the database read from matrixOrDatabase.
 */
package app.groupmenu2;

import android.database.Cursor;
import android.graphics.Matrix;
import android.graphics.PointF;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.AppDatabase_Impl;
import com.albevo.wave_iptv.dao.GroupMenuDao;
import com.albevo.wave_iptv.entity.GroupEntity;
import com.albevo.wave_iptv.entity.GroupMenuRevisionEntity;
import com.albevo.wave_iptv.entity.GroupMenuSummaryEntity;
import com.albevo.wave_iptv.privavia.persistence.PrivaViaBindingEntity;
import com.albevo.wave_iptv.privavia.persistence.PrivaViaDao;
import com.albevo.wave_iptv.privavia.persistence.PrivaViaOutboxEntity;
import com.albevo.wave_iptv.privavia.persistence.PrivaViaSnapshotEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.airbnb.lottie.LottieProperty;
import com.airbnb.lottie.animation.keyframe.BaseKeyframeAnimation;
import com.airbnb.lottie.animation.keyframe.BaseKeyframeAnimation.AnimationListener;
import com.airbnb.lottie.animation.keyframe.FloatKeyframeAnimation;
import com.airbnb.lottie.animation.keyframe.SplitDimensionPathKeyframeAnimation;
import com.airbnb.lottie.animation.keyframe.ValueCallbackKeyframeAnimation;
import com.airbnb.lottie.value.LottieValueCallback;
import com.airbnb.lottie.model.layer.BaseLayer;
import com.airbnb.lottie.model.animatable.AnimatableFloatValue;
import com.airbnb.lottie.model.animatable.AnimatableIntegerValue;
import com.airbnb.lottie.model.animatable.AnimatablePathValue;
import com.airbnb.lottie.model.animatable.AnimatableScaleValue;
import com.airbnb.lottie.model.animatable.AnimatableTransform;
import com.airbnb.lottie.model.animatable.AnimatableValue;
import com.airbnb.lottie.value.Keyframe;
import com.airbnb.lottie.value.ScaleXY;

import app.core.StringUtils;
import androidx.room.EntityUpsertionAdapter;

import androidx.room.util.CursorUtil;

import app.database.dao2.RevisionInsertAdapter;

import app.cache.sql.CacheCleanupStatements;
import app.cache.sql.CacheInsertStatements;

import app.database.adapters.GroupSqlStatements;
import app.database.adapters.IdCountRecord;
import app.database.adapters.TableInsertAdapter;
import app.database.adapters.EntityWriteStatements;

/**
 * Shared holder: as a transform animation the fields hold the matrices and keyframe animations,
 * as a DAO they hold the database and its statements and adapters.
 */
public final class GroupMenuPrivaViaDaoImpl
        implements GroupMenuDao, PrivaViaDao {

    /**
     * What each field holds depends on the constructor used. Methods cast fields to the types one
     * constructor stores. Animation methods need the AnimatableTransform constructor, PrivaViaDao
     * methods the AppDatabase one, and GroupMenuDao methods the AppDatabase_Impl one.
     */
    public final Object matrixOrDatabase;
    /**
     * In transform mode, the first of three scratch matrices that getMatrix fills to build the
     * skew. It is final because no method replaces it; only its values are rewritten on each call.
     */
    public final Object skewMatrix1OrWriter;
    public final Object skewMatrix2OrWriter;
    public final Object skewMatrix3OrWriter;
    /**
     * In transform mode, a nine-entry scratch array laid out the way Matrix.setValues reads it. It
     * is refilled for each of the three skew matrices, so its contents between calls carry no
     * meaning.
     */
    public final Object skewValuesOrWriter;
    /**
     * This field and the eight after it are not final because applyValueCallback may store a newly
     * created animation in them when the transform had none. In database mode each is set once by
     * its constructor and not changed afterwards.
     */
    public Object anchorPointOrWriter;
    public Object positionOrWriter;
    public Object scaleOrWriter;
    public Object rotationOrWriter;
    public Object opacityOrWriter;
    public Object startOpacityOrWriter;
    public Object endOpacityOrWriter;
    public Object skewOrWriter;
    public Object skewAngleOrWriter;

    /**
     * Turns each property the transform has into its keyframe animation through createAnimation. A
     * property the transform lacks leaves its field null, and the matrix, listener and callback
     * methods test for that null before use. The Matrix stored in matrixOrDatabase is allocated
     * once here and reused by every matrix call.
     */
    public GroupMenuPrivaViaDaoImpl(AnimatableTransform transform) {
        matrixOrDatabase = new Matrix();
        AnimatablePathValue anchorPoint = transform.getAnchorPoint();
        anchorPointOrWriter = anchorPoint == null ? null : anchorPoint.createAnimation();
        AnimatableValue position = transform.getPosition();
        positionOrWriter = position == null ? null : position.createAnimation();
        AnimatableScaleValue scale = transform.getScale();
        scaleOrWriter = scale == null ? null : scale.createAnimation();
        AnimatableFloatValue rotation = transform.getRotation();
        rotationOrWriter = rotation == null ? null : rotation.createAnimation();
        AnimatableFloatValue skew = transform.getSkew();
        FloatKeyframeAnimation skewAnimation;
        if (skew == null) {
            skewAnimation = null;
        } else {
            // The cast fixes the field to FloatKeyframeAnimation, the type that getMatrix and
            // applyValueCallback cast it back to. If createAnimation returned another animation
            // type, this line would throw ClassCastException while the object is being built.
            skewAnimation = (FloatKeyframeAnimation) skew.createAnimation();
        }
        skewOrWriter = skewAnimation;
        // the skew matrices are allocated even without a skew animation, because
        // applyValueCallback can add one later
        if (skewAnimation != null) {
            skewMatrix1OrWriter = new Matrix();
            skewMatrix2OrWriter = new Matrix();
            skewMatrix3OrWriter = new Matrix();
            skewValuesOrWriter = new float[9];
        } else {
            skewMatrix1OrWriter = new Matrix();
            skewMatrix2OrWriter = new Matrix();
            skewMatrix3OrWriter = new Matrix();
            skewValuesOrWriter = new float[9];
        }
        AnimatableFloatValue skewAngle = transform.getSkewAngle();
        // Same cast as for skew, for the same reason. getMatrix reads this animation's float value
        // to get the angle of the axis along which the skew is applied.
        skewAngleOrWriter = skewAngle == null ? null : (FloatKeyframeAnimation) skewAngle.createAnimation();
        AnimatableIntegerValue opacity = transform.getOpacity();
        // There is no else branch, so opacityOrWriter keeps its default null when the transform
        // has no opacity. That is the same result the explicit null assignments give the start and
        // end opacity fields below.
        if (opacity != null) {
            opacityOrWriter = opacity.createAnimation();
        }
        AnimatableFloatValue startOpacity = transform.getStartOpacity();
        if (startOpacity != null) {
            startOpacityOrWriter = startOpacity.createAnimation();
        } else {
            startOpacityOrWriter = null;
        }
        AnimatableFloatValue endOpacity = transform.getEndOpacity();
        if (endOpacity != null) {
            endOpacityOrWriter = endOpacity.createAnimation();
            // The early return skips the null assignment that follows, so endOpacityOrWriter is
            // written exactly once on either path.
            return;
        }
        endOpacityOrWriter = null;
    }

    /**
     * PrivaViaDao constructor. Each statement holder serves one method: skewMatrix1 trimEntries,
     * skewMatrix2 updateBindingField, skewMatrix3 removeEntry, skewValues deleteBindings,
     * anchorPoint updateOutboxAttempt, position updateOutboxRetry, scale deleteOutbox, rotation
     * deleteOutboxForUser, opacity deleteUserData, startOpacity deleteSnapshotsForUser. The three
     * upsert adapters serve upsertSnapshot (endOpacity), insertOutbox (skew) and upsertBinding
     * (skewAngle). Moving a holder to another field means changing the cast in its method.
     */
    public GroupMenuPrivaViaDaoImpl(AppDatabase database) {
        // Database mode: the AppDatabase is kept as the RoomDatabase that every binding, outbox
        // and snapshot method casts back to in order to run queries and transactions.
        matrixOrDatabase = database;
        // Ten cleanup statement holders follow, each built with its own integer. The integer is
        // handed to CacheCleanupStatements, and what it selects is decided in that class, so
        // changing one of these numbers points the method that uses this field at a different
        // statement.
        skewMatrix1OrWriter = new CacheCleanupStatements(database, 10);
        skewMatrix2OrWriter = new CacheCleanupStatements(database, 11);
        skewMatrix3OrWriter = new CacheCleanupStatements(database, 12);
        skewValuesOrWriter = new CacheCleanupStatements(database, 13);
        anchorPointOrWriter = new CacheCleanupStatements(database, 14);
        positionOrWriter = new CacheCleanupStatements(database, 15);
        scaleOrWriter = new CacheCleanupStatements(database, 16);
        rotationOrWriter = new CacheCleanupStatements(database, 17);
        opacityOrWriter = new CacheCleanupStatements(database, 18);
        startOpacityOrWriter = new CacheCleanupStatements(database, 9);
        // Each EntityUpsertionAdapter pairs an insert statement with an update statement for the
        // same database. Room's upsert tries the insert first and falls back to the update when
        // the insert hits a uniqueness conflict, so one call writes a row whether or not a
        // conflicting row already exists.
        endOpacityOrWriter = new EntityUpsertionAdapter(new CacheInsertStatements(database, 1), new EntityWriteStatements(database, 5));
        skewOrWriter = new EntityUpsertionAdapter(new CacheInsertStatements(database, 2), new EntityWriteStatements(database, 6));
        skewAngleOrWriter = new EntityUpsertionAdapter(new CacheInsertStatements(database, 3), new EntityWriteStatements(database, 7));
    }

    /**
     * Group-menu constructor. skewMatrix1 holds the revision inserter for insertRevision and
     * insertRevisionList, and skewMatrix2 holds the summary inserter for insertSummaryList. The
     * GroupSqlStatements holders serve deleteByContent (skewMatrix3), deleteAllRevisions
     * (skewValues), deleteOrphanRevisions (anchorPoint), clearRevisionsByContent (position),
     * deleteByPlaylistAndContent (scale), deleteByPlaylist (rotation), deleteAllSummaries
     * (opacity), setCountRevision (startOpacity), clearSummariesByContent (endOpacity),
     * deleteByUser (skew) and updateRevisionIfUnchanged (skewAngle). Moving a holder to another
     * field means changing the cast in the method that uses it.
     */
    public GroupMenuPrivaViaDaoImpl(AppDatabase_Impl database) {
        matrixOrDatabase = database;
        skewMatrix1OrWriter = new RevisionInsertAdapter(database, 29);
        skewMatrix2OrWriter = new TableInsertAdapter(database, 0);
        skewMatrix3OrWriter = new GroupSqlStatements(database, 11);
        skewValuesOrWriter = new GroupSqlStatements(database, 12);
        anchorPointOrWriter = new GroupSqlStatements(database, 13);
        positionOrWriter = new GroupSqlStatements(database, 14);
        scaleOrWriter = new GroupSqlStatements(database, 15);
        rotationOrWriter = new GroupSqlStatements(database, 16);
        opacityOrWriter = new GroupSqlStatements(database, 17);
        startOpacityOrWriter = new GroupSqlStatements(database, 6);
        endOpacityOrWriter = new GroupSqlStatements(database, 7);
        skewOrWriter = new GroupSqlStatements(database, 8);
        // created but not kept in a field
        new GroupSqlStatements(database, 9);
        skewAngleOrWriter = new GroupSqlStatements(database, 10);
    }

    /**
     * Writes one binding through the skewAngle upsert adapter inside its own transaction. If
     * upsert throws, setTransactionSuccessful is skipped, endTransaction rolls the write back, and
     * the exception reaches the caller.
     */
    @Override
    public void upsertBinding(PrivaViaBindingEntity entity) {
        final RoomDatabase __db = (RoomDatabase) matrixOrDatabase;
        // Room's guard: it throws IllegalStateException when this runs on a context inherited from
        // a suspending transaction, because a blocking call made there would not join that
        // transaction.
        __db.assertNotSuspendingTransaction();

        __db.beginTransaction();
        // beginTransaction comes before the try, so if it throws, endTransaction is not called for
        // a transaction that never started.
        try {
            ((EntityUpsertionAdapter) skewAngleOrWriter).upsert(entity);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * The outbox row is written through an EntityUpsertionAdapter inside one transaction, in the same way
     * as bindings and snapshots.
     */
    @Override
    public void insertOutbox(PrivaViaOutboxEntity entity) {
        final RoomDatabase __db = (RoomDatabase) matrixOrDatabase;
        __db.assertNotSuspendingTransaction();

        __db.beginTransaction();
        try {
            ((EntityUpsertionAdapter) skewOrWriter).upsert(entity);
            // Success is marked only after upsert returns, so a throwing upsert leaves nothing
            // written. A row that conflicts on a unique key is updated instead of being inserted a
            // second time.
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * Returns every binding row for one user, account and generation, in whatever order SQLite
     * yields them, because the query has no ORDER BY. When nothing matches, the result is an empty
     * list rather than null.
     */
    @Override
    public ArrayList findBindings(long userId, long generation, String accountId) {
        final String _sql = "SELECT * FROM privavia_bindings WHERE userId=? AND accountId=? AND generation=?";

        // _argCount must equal the number of placeholders in _sql. Room's acquire takes a pooled
        // query with at least that many binding slots, and release later returns it to the pool.
        final int _argCount = 3;

        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
        int _argIndex = 1;

        // Bind order follows the placeholders in the SQL, not the Java parameters. userId,
        // accountId and generation go to positions 1, 2 and 3 even though generation is the second
        // argument of the method; the other triple-keyed queries below do the same.
        _statement.bindLong(_argIndex, userId);

        _argIndex = 2;
        _statement.bindString(_argIndex, accountId);
        _argIndex = 3;
        _statement.bindLong(_argIndex, generation);

        final RoomDatabase __db = (RoomDatabase) matrixOrDatabase;

        __db.assertNotSuspendingTransaction();

        // The cursor is closed and the pooled query released in the finally block, cursor first.
        // An exception from a column lookup or getter therefore still frees both.
        final Cursor _cursor = __db.query(_statement);
        try {
            // getColumnIndexOrThrow throws IllegalArgumentException when a column is missing, so a
            // result that lacks any of these eleven columns fails before any row is read.
            final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
            final int _cursorIndexOfGeneration = CursorUtil.getColumnIndexOrThrow(_cursor, "generation");
            final int _cursorIndexOfPlaylistId = CursorUtil.getColumnIndexOrThrow(_cursor, "playlistId");
            final int _cursorIndexOfContentId = CursorUtil.getColumnIndexOrThrow(_cursor, "contentId");
            final int _cursorIndexOfAccountId = CursorUtil.getColumnIndexOrThrow(_cursor, "accountId");
            final int _cursorIndexOfMediaKey = CursorUtil.getColumnIndexOrThrow(_cursor, "mediaKey");
            final int _cursorIndexOfMediaType = CursorUtil.getColumnIndexOrThrow(_cursor, "mediaType");
            final int _cursorIndexOfTmdbId = CursorUtil.getColumnIndexOrThrow(_cursor, "tmdbId");
            final int _cursorIndexOfImdbId = CursorUtil.getColumnIndexOrThrow(_cursor, "imdbId");
            final int _cursorIndexOfSeason = CursorUtil.getColumnIndexOrThrow(_cursor, "season");
            final int _cursorIndexOfEpisode = CursorUtil.getColumnIndexOrThrow(_cursor, "episode");
            // getCount sizes the list to the exact number of rows up front, so the list does not
            // need to grow while it is filled.
            final ArrayList<PrivaViaBindingEntity> _result = new ArrayList<PrivaViaBindingEntity>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final PrivaViaBindingEntity _item;
                _item = new PrivaViaBindingEntity();
                _item.userId = _cursor.getLong(_cursorIndexOfUserId);
                _item.generation = _cursor.getLong(_cursorIndexOfGeneration);
                _item.playlistId = _cursor.getLong(_cursorIndexOfPlaylistId);
                _item.contentId = _cursor.getLong(_cursorIndexOfContentId);
                _item.accountId = _cursor.getString(_cursorIndexOfAccountId);
                _item.mediaKey = _cursor.getString(_cursorIndexOfMediaKey);
                _item.mediaType = _cursor.getString(_cursorIndexOfMediaType);
                _item.tmdbId = _cursor.getString(_cursorIndexOfTmdbId);
                _item.imdbId = _cursor.getString(_cursorIndexOfImdbId);
                // Android's SQLite cursor reads a NULL through getInt as 0. The explicit isNull
                // check keeps a missing season as null rather than season 0, and episode is
                // handled the same way below.
                if (_cursor.isNull(_cursorIndexOfSeason)) {
                    _item.season = null;
                } else {
                    _item.season = _cursor.getInt(_cursorIndexOfSeason);
                }
                if (_cursor.isNull(_cursorIndexOfEpisode)) {
                    _item.episode = null;
                } else {
                    _item.episode = _cursor.getInt(_cursorIndexOfEpisode);
                }
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Runs the skewMatrix2 statement with four arguments: the user, account and generation keys,
     * then mediaKey. acquire hands out the holder's shared compiled statement, and the outer
     * finally returns it with release even when the transaction throws.
     */
    @Override
    public void updateBindingField(long userId, long generation, String accountId, String mediaKey) {
        final RoomDatabase __db = (RoomDatabase) matrixOrDatabase;
        __db.assertNotSuspendingTransaction();

        final CacheCleanupStatements _shared = (CacheCleanupStatements) skewMatrix2OrWriter;
        // The statement object is shared through its holder, which is why every write method pairs
        // acquire with release instead of compiling its SQL on each call.
        final SupportSQLiteStatement _stmt = _shared.acquire();

        int _argIndex = 1;
        _stmt.bindLong(_argIndex, userId);

        _argIndex = 2;
        _stmt.bindString(_argIndex, accountId);
        _argIndex = 3;
        _stmt.bindLong(_argIndex, generation);
        _argIndex = 4;
        _stmt.bindString(_argIndex, mediaKey);
        try {
            __db.beginTransaction();
            try {
                // The row count from executeUpdateDelete is discarded here. removeEntry,
                // updateOutboxAttempt and updateRevisionIfUnchanged are the writers that return
                // it.
                _stmt.executeUpdateDelete();
                __db.setTransactionSuccessful();
            } finally {
                __db.endTransaction();
            }
        } finally {
            _shared.release(_stmt);
        }
    }

    /**
     * Binds six arguments: the user, account and generation triple twice, at positions 1 to 3 and
     * again at 4 to 6. The holder's SQL therefore uses that key set in two places, and a change to
     * its placeholder count must be matched here. Nothing is returned, so a delete that matched no
     * rows goes unnoticed.
     */
    @Override
    public void deleteBindings(long userId, long generation, String accountId) {
        final RoomDatabase __db = (RoomDatabase) matrixOrDatabase;
        __db.assertNotSuspendingTransaction();

        final CacheCleanupStatements _shared = (CacheCleanupStatements) skewValuesOrWriter;
        final SupportSQLiteStatement _stmt = _shared.acquire();

        int _argIndex = 1;
        _stmt.bindLong(_argIndex, userId);

        _argIndex = 2;
        _stmt.bindString(_argIndex, accountId);
        _argIndex = 3;
        _stmt.bindLong(_argIndex, generation);
        _argIndex = 4;
        _stmt.bindLong(_argIndex, userId);

        _argIndex = 5;
        _stmt.bindString(_argIndex, accountId);
        _argIndex = 6;
        _stmt.bindLong(_argIndex, generation);
        try {
            __db.beginTransaction();
            try {
                _stmt.executeUpdateDelete();
                __db.setTransactionSuccessful();
            } finally {
                __db.endTransaction();
            }
        } finally {
            _shared.release(_stmt);
        }
    }

    /**
     * Binds the same way as updateBindingField (the three keys, then a fourth string) but runs the
     * skewMatrix3 statement and returns executeUpdateDelete's count of affected rows, which is 0
     * when nothing matched.
     */
    @Override
    public int removeEntry(long userId, long generation, String accountId, String key) {
        final RoomDatabase __db = (RoomDatabase) matrixOrDatabase;
        __db.assertNotSuspendingTransaction();

        final CacheCleanupStatements _shared = (CacheCleanupStatements) skewMatrix3OrWriter;
        final SupportSQLiteStatement _stmt = _shared.acquire();

        int _argIndex = 1;
        _stmt.bindLong(_argIndex, userId);

        _argIndex = 2;
        _stmt.bindString(_argIndex, accountId);
        _argIndex = 3;
        _stmt.bindLong(_argIndex, generation);
        _argIndex = 4;
        _stmt.bindString(_argIndex, key);
        try {
            __db.beginTransaction();
            try {
                // The return sits inside the inner try, so endTransaction still runs after
                // setTransactionSuccessful and commits before the count reaches the caller.
                final int _result = _stmt.executeUpdateDelete();
                __db.setTransactionSuccessful();
                return _result;
            } finally {
                __db.endTransaction();
            }
        } finally {
            _shared.release(_stmt);
        }
    }

    /**
     * Looks up at most one binding by user, account, generation and mediaKey. When nothing
     * matches, it returns null.
     */
    @Override
    public PrivaViaBindingEntity findBinding(long userId, long generation, String accountId, String mediaKey) {
        final String _sql = "SELECT * FROM privavia_bindings WHERE userId=? AND accountId=? AND generation=? AND mediaKey=?";

        final int _argCount = 4;

        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
        int _argIndex = 1;

        _statement.bindLong(_argIndex, userId);

        _argIndex = 2;
        _statement.bindString(_argIndex, accountId);
        _argIndex = 3;
        _statement.bindLong(_argIndex, generation);
        _argIndex = 4;
        _statement.bindString(_argIndex, mediaKey);

        final RoomDatabase __db = (RoomDatabase) matrixOrDatabase;

        __db.assertNotSuspendingTransaction();

        final Cursor _cursor = __db.query(_statement);
        try {
            final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
            final int _cursorIndexOfGeneration = CursorUtil.getColumnIndexOrThrow(_cursor, "generation");
            final int _cursorIndexOfPlaylistId = CursorUtil.getColumnIndexOrThrow(_cursor, "playlistId");
            final int _cursorIndexOfContentId = CursorUtil.getColumnIndexOrThrow(_cursor, "contentId");
            final int _cursorIndexOfAccountId = CursorUtil.getColumnIndexOrThrow(_cursor, "accountId");
            final int _cursorIndexOfMediaKey = CursorUtil.getColumnIndexOrThrow(_cursor, "mediaKey");
            final int _cursorIndexOfMediaType = CursorUtil.getColumnIndexOrThrow(_cursor, "mediaType");
            final int _cursorIndexOfTmdbId = CursorUtil.getColumnIndexOrThrow(_cursor, "tmdbId");
            final int _cursorIndexOfImdbId = CursorUtil.getColumnIndexOrThrow(_cursor, "imdbId");
            final int _cursorIndexOfSeason = CursorUtil.getColumnIndexOrThrow(_cursor, "season");
            final int _cursorIndexOfEpisode = CursorUtil.getColumnIndexOrThrow(_cursor, "episode");
            final PrivaViaBindingEntity _result;
            // moveToFirst maps only the first row. If several rows matched, the rest are ignored;
            // an empty cursor makes moveToFirst return false, which leads to the null result.
            if (_cursor.moveToFirst()) {
                _result = new PrivaViaBindingEntity();
                _result.userId = _cursor.getLong(_cursorIndexOfUserId);
                _result.generation = _cursor.getLong(_cursorIndexOfGeneration);
                _result.playlistId = _cursor.getLong(_cursorIndexOfPlaylistId);
                _result.contentId = _cursor.getLong(_cursorIndexOfContentId);
                _result.accountId = _cursor.getString(_cursorIndexOfAccountId);
                _result.mediaKey = _cursor.getString(_cursorIndexOfMediaKey);
                _result.mediaType = _cursor.getString(_cursorIndexOfMediaType);
                _result.tmdbId = _cursor.getString(_cursorIndexOfTmdbId);
                _result.imdbId = _cursor.getString(_cursorIndexOfImdbId);
                if (_cursor.isNull(_cursorIndexOfSeason)) {
                    _result.season = null;
                } else {
                    _result.season = _cursor.getInt(_cursorIndexOfSeason);
                }
                if (_cursor.isNull(_cursorIndexOfEpisode)) {
                    _result.episode = null;
                } else {
                    _result.episode = _cursor.getInt(_cursorIndexOfEpisode);
                }
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Returns outbox rows for the key triple whose path is exactly one of the two watchlist add
     * and remove paths, sorted by version ascending. Unlike findOutbox it does not sort by
     * createdAt first, and rows that share a version come back in no defined relative order.
     */
    @Override
    public ArrayList findWatchlistOutbox(long userId, long generation, String accountId) {
        final String _sql = "SELECT * FROM privavia_outbox WHERE userId=? AND accountId=? AND generation=? AND path IN ('/watchlist/items/add','/watchlist/items/remove') ORDER BY version";

        final int _argCount = 3;

        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
        int _argIndex = 1;

        _statement.bindLong(_argIndex, userId);

        _argIndex = 2;
        _statement.bindString(_argIndex, accountId);
        _argIndex = 3;
        _statement.bindLong(_argIndex, generation);

        final RoomDatabase __db = (RoomDatabase) matrixOrDatabase;

        __db.assertNotSuspendingTransaction();

        final Cursor _cursor = __db.query(_statement);
        try {
            final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
            final int _cursorIndexOfGeneration = CursorUtil.getColumnIndexOrThrow(_cursor, "generation");
            final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
            final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
            final int _cursorIndexOfRunAfter = CursorUtil.getColumnIndexOrThrow(_cursor, "runAfter");
            final int _cursorIndexOfAttempts = CursorUtil.getColumnIndexOrThrow(_cursor, "attempts");
            final int _cursorIndexOfUncertain = CursorUtil.getColumnIndexOrThrow(_cursor, "uncertain");
            final int _cursorIndexOfAccountId = CursorUtil.getColumnIndexOrThrow(_cursor, "accountId");
            final int _cursorIndexOfDedupeKey = CursorUtil.getColumnIndexOrThrow(_cursor, "dedupeKey");
            final int _cursorIndexOfMethod = CursorUtil.getColumnIndexOrThrow(_cursor, "method");
            final int _cursorIndexOfPath = CursorUtil.getColumnIndexOrThrow(_cursor, "path");
            final int _cursorIndexOfPayload = CursorUtil.getColumnIndexOrThrow(_cursor, "payload");
            final int _cursorIndexOfLastError = CursorUtil.getColumnIndexOrThrow(_cursor, "lastError");
            final ArrayList<PrivaViaOutboxEntity> _result = new ArrayList<PrivaViaOutboxEntity>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final PrivaViaOutboxEntity _item;
                _item = new PrivaViaOutboxEntity();
                _item.id = _cursor.getLong(_cursorIndexOfUserId);
                _item.userId = _cursor.getLong(_cursorIndexOfGeneration);
                _item.bindingId = _cursor.getLong(_cursorIndexOfVersion);
                _item.createdAt = _cursor.getLong(_cursorIndexOfCreatedAt);
                _item.generation = _cursor.getLong(_cursorIndexOfRunAfter);
                _item.attempts = _cursor.getInt(_cursorIndexOfAttempts);
                final int _tmp = _cursor.getInt(_cursorIndexOfUncertain);
                _item.sent = _tmp != 0;
                _item.path = _cursor.getString(_cursorIndexOfAccountId);
                _item.query = _cursor.getString(_cursorIndexOfDedupeKey);
                _item.method = _cursor.getString(_cursorIndexOfMethod);
                _item.contentType = _cursor.getString(_cursorIndexOfPath);
                _item.body = _cursor.getString(_cursorIndexOfPayload);
                _item.idempotencyKey = _cursor.getString(_cursorIndexOfLastError);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Every group-menu method casts the database to AppDatabase_Impl, so it needs the instance
     * built by that constructor. This one binds playlistId, then userId, then contentType, which
     * differs from the Java parameter order where userId comes first.
     */
    @Override
    public void deleteByPlaylist(long userId, long playlistId, String contentType) {
        final RoomDatabase __db = (AppDatabase_Impl) matrixOrDatabase;
        __db.assertNotSuspendingTransaction();

        final GroupSqlStatements _shared = (GroupSqlStatements) rotationOrWriter;
        final SupportSQLiteStatement _stmt = _shared.acquire();

        int _argIndex = 1;
        // Position 1 takes playlistId, not userId; swapping these two lines would delete rows of a
        // different playlist or user without any error, since both values are longs.
        _stmt.bindLong(_argIndex, playlistId);

        _argIndex = 2;
        _stmt.bindLong(_argIndex, userId);
        _argIndex = 3;
        _stmt.bindString(_argIndex, contentType);
        try {
            __db.beginTransaction();
            try {
                _stmt.executeUpdateDelete();
                __db.setTransactionSuccessful();
            } finally {
                __db.endTransaction();
            }
        } finally {
            _shared.release(_stmt);
        }
    }

    /**
     * Same argument order as deleteByPlaylist (playlistId, userId, contentType) but runs the
     * scale-field statement. The two methods differ only in the statement their holders carry.
     */
    @Override
    public void deleteByPlaylistAndContent(long userId, long playlistId, String contentType) {
        final RoomDatabase __db = (AppDatabase_Impl) matrixOrDatabase;
        __db.assertNotSuspendingTransaction();

        final GroupSqlStatements _shared = (GroupSqlStatements) scaleOrWriter;
        final SupportSQLiteStatement _stmt = _shared.acquire();

        int _argIndex = 1;
        _stmt.bindLong(_argIndex, playlistId);

        _argIndex = 2;
        _stmt.bindLong(_argIndex, userId);
        _argIndex = 3;
        _stmt.bindString(_argIndex, contentType);
        try {
            __db.beginTransaction();
            try {
                _stmt.executeUpdateDelete();
                __db.setTransactionSuccessful();
            } finally {
                __db.endTransaction();
            }
        } finally {
            _shared.release(_stmt);
        }
    }

    /**
     * Two arguments, userId then contentType, go into the skewMatrix3 statement in one
     * transaction. No count is returned.
     */
    @Override
    public void deleteByContent(long userId, String contentType) {
        final RoomDatabase __db = (AppDatabase_Impl) matrixOrDatabase;
        __db.assertNotSuspendingTransaction();

        final GroupSqlStatements _shared = (GroupSqlStatements) skewMatrix3OrWriter;
        final SupportSQLiteStatement _stmt = _shared.acquire();

        int _argIndex = 1;
        _stmt.bindLong(_argIndex, userId);

        _argIndex = 2;
        _stmt.bindString(_argIndex, contentType);
        try {
            __db.beginTransaction();
            try {
                _stmt.executeUpdateDelete();
                __db.setTransactionSuccessful();
            } finally {
                __db.endTransaction();
            }
        } finally {
            _shared.release(_stmt);
        }
    }

    /**
     * Same two-argument form as deleteByContent, run through the position-field statement.
     * contentType is bound exactly as the caller passes it.
     */
    @Override
    public void clearRevisionsByContent(long userId, String contentType) {
        final RoomDatabase __db = (AppDatabase_Impl) matrixOrDatabase;
        __db.assertNotSuspendingTransaction();

        final GroupSqlStatements _shared = (GroupSqlStatements) positionOrWriter;
        final SupportSQLiteStatement _stmt = _shared.acquire();

        int _argIndex = 1;
        _stmt.bindLong(_argIndex, userId);

        _argIndex = 2;
        _stmt.bindString(_argIndex, contentType);
        try {
            __db.beginTransaction();
            try {
                _stmt.executeUpdateDelete();
                __db.setTransactionSuccessful();
            } finally {
                __db.endTransaction();
            }
        } finally {
            _shared.release(_stmt);
        }
    }

    /**
     * Summary counterpart of clearRevisionsByContent, using the endOpacity-field statement with
     * the same userId then contentType order.
     */
    @Override
    public void clearSummariesByContent(long userId, String contentType) {
        final RoomDatabase __db = (AppDatabase_Impl) matrixOrDatabase;
        __db.assertNotSuspendingTransaction();

        final GroupSqlStatements _shared = (GroupSqlStatements) endOpacityOrWriter;
        final SupportSQLiteStatement _stmt = _shared.acquire();

        int _argIndex = 1;
        _stmt.bindLong(_argIndex, userId);

        _argIndex = 2;
        _stmt.bindString(_argIndex, contentType);
        try {
            __db.beginTransaction();
            try {
                _stmt.executeUpdateDelete();
                __db.setTransactionSuccessful();
            } finally {
                __db.endTransaction();
            }
        } finally {
            _shared.release(_stmt);
        }
    }

    /**
     * Takes userId alone and runs the skew-field statement. It is the only single-argument
     * group-menu writer.
     */
    @Override
    public void deleteByUser(long userId) {
        final RoomDatabase __db = (AppDatabase_Impl) matrixOrDatabase;
        __db.assertNotSuspendingTransaction();

        final GroupSqlStatements _shared = (GroupSqlStatements) skewOrWriter;
        final SupportSQLiteStatement _stmt = _shared.acquire();

        int _argIndex = 1;
        _stmt.bindLong(_argIndex, userId);
        try {
            __db.beginTransaction();
            try {
                _stmt.executeUpdateDelete();
                __db.setTransactionSuccessful();
            } finally {
                __db.endTransaction();
            }
        } finally {
            _shared.release(_stmt);
        }
    }

    /**
     * Binds countRevision at position 1, ahead of the keys userId, playlistId and contentType at 2
     * to 4. It returns no row count, so a write that matched no row goes unnoticed;
     * updateRevisionIfUnchanged is the revision writer that reports a count.
     */
    @Override
    public void setCountRevision(long userId, long playlistId, long countRevision, String contentType) {
        final RoomDatabase __db = (AppDatabase_Impl) matrixOrDatabase;
        __db.assertNotSuspendingTransaction();

        final GroupSqlStatements _shared = (GroupSqlStatements) startOpacityOrWriter;
        final SupportSQLiteStatement _stmt = _shared.acquire();

        int _argIndex = 1;
        _stmt.bindLong(_argIndex, countRevision);

        _argIndex = 2;
        _stmt.bindLong(_argIndex, userId);

        _argIndex = 3;
        _stmt.bindLong(_argIndex, playlistId);
        _argIndex = 4;
        _stmt.bindString(_argIndex, contentType);
        try {
            __db.beginTransaction();
            try {
                _stmt.executeUpdateDelete();
                __db.setTransactionSuccessful();
            } finally {
                __db.endTransaction();
            }
        } finally {
            _shared.release(_stmt);
        }
    }

    /**
     * Lists every outbox row for the key triple, oldest createdAt first with version as the
     * tie-break, so rows created at the same instant stay in version order. The column lookups
     * require all thirteen outbox columns to be present.
     */
    @Override
    public ArrayList findOutbox(long userId, long generation, String accountId) {
        final String _sql = "SELECT * FROM privavia_outbox WHERE userId=? AND accountId=? AND generation=? ORDER BY createdAt, version";

        final int _argCount = 3;

        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
        int _argIndex = 1;

        _statement.bindLong(_argIndex, userId);

        _argIndex = 2;
        _statement.bindString(_argIndex, accountId);
        _argIndex = 3;
        _statement.bindLong(_argIndex, generation);

        final RoomDatabase __db = (RoomDatabase) matrixOrDatabase;

        __db.assertNotSuspendingTransaction();

        final Cursor _cursor = __db.query(_statement);
        try {
            final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
            final int _cursorIndexOfGeneration = CursorUtil.getColumnIndexOrThrow(_cursor, "generation");
            final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
            final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
            final int _cursorIndexOfRunAfter = CursorUtil.getColumnIndexOrThrow(_cursor, "runAfter");
            final int _cursorIndexOfAttempts = CursorUtil.getColumnIndexOrThrow(_cursor, "attempts");
            final int _cursorIndexOfUncertain = CursorUtil.getColumnIndexOrThrow(_cursor, "uncertain");
            final int _cursorIndexOfAccountId = CursorUtil.getColumnIndexOrThrow(_cursor, "accountId");
            final int _cursorIndexOfDedupeKey = CursorUtil.getColumnIndexOrThrow(_cursor, "dedupeKey");
            final int _cursorIndexOfMethod = CursorUtil.getColumnIndexOrThrow(_cursor, "method");
            final int _cursorIndexOfPath = CursorUtil.getColumnIndexOrThrow(_cursor, "path");
            final int _cursorIndexOfPayload = CursorUtil.getColumnIndexOrThrow(_cursor, "payload");
            final int _cursorIndexOfLastError = CursorUtil.getColumnIndexOrThrow(_cursor, "lastError");
            final ArrayList<PrivaViaOutboxEntity> _result = new ArrayList<PrivaViaOutboxEntity>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final PrivaViaOutboxEntity _item;
                _item = new PrivaViaOutboxEntity();
                _item.id = _cursor.getLong(_cursorIndexOfUserId);
                _item.userId = _cursor.getLong(_cursorIndexOfGeneration);
                _item.bindingId = _cursor.getLong(_cursorIndexOfVersion);
                _item.createdAt = _cursor.getLong(_cursorIndexOfCreatedAt);
                _item.generation = _cursor.getLong(_cursorIndexOfRunAfter);
                _item.attempts = _cursor.getInt(_cursorIndexOfAttempts);
                final int _tmp = _cursor.getInt(_cursorIndexOfUncertain);
                _item.sent = _tmp != 0;
                _item.path = _cursor.getString(_cursorIndexOfAccountId);
                _item.query = _cursor.getString(_cursorIndexOfDedupeKey);
                _item.method = _cursor.getString(_cursorIndexOfMethod);
                _item.contentType = _cursor.getString(_cursorIndexOfPath);
                _item.body = _cursor.getString(_cursorIndexOfPayload);
                _item.idempotencyKey = _cursor.getString(_cursorIndexOfLastError);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Narrows the outbox to scrobble traffic: the four exact scrobble paths, plus any path that
     * begins with '/sync/watched' through the trailing % of the LIKE. The parentheses keep the OR
     * inside the key filter; since AND binds tighter than OR, without them the LIKE branch would
     * match rows of any user, account and generation.
     */
    @Override
    public ArrayList findScrobbleOutbox(long userId, long generation, String accountId) {
        final String _sql = "SELECT * FROM privavia_outbox WHERE userId=? AND accountId=? AND generation=? AND (path IN ('/scrobble/start','/scrobble/pause','/scrobble/stop','/scrobble/clear') OR path LIKE '/sync/watched%') ORDER BY createdAt, version";

        final int _argCount = 3;

        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
        int _argIndex = 1;

        _statement.bindLong(_argIndex, userId);

        _argIndex = 2;
        _statement.bindString(_argIndex, accountId);
        _argIndex = 3;
        _statement.bindLong(_argIndex, generation);

        final RoomDatabase __db = (RoomDatabase) matrixOrDatabase;

        __db.assertNotSuspendingTransaction();

        final Cursor _cursor = __db.query(_statement);
        try {
            final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
            final int _cursorIndexOfGeneration = CursorUtil.getColumnIndexOrThrow(_cursor, "generation");
            final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
            final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
            final int _cursorIndexOfRunAfter = CursorUtil.getColumnIndexOrThrow(_cursor, "runAfter");
            final int _cursorIndexOfAttempts = CursorUtil.getColumnIndexOrThrow(_cursor, "attempts");
            final int _cursorIndexOfUncertain = CursorUtil.getColumnIndexOrThrow(_cursor, "uncertain");
            final int _cursorIndexOfAccountId = CursorUtil.getColumnIndexOrThrow(_cursor, "accountId");
            final int _cursorIndexOfDedupeKey = CursorUtil.getColumnIndexOrThrow(_cursor, "dedupeKey");
            final int _cursorIndexOfMethod = CursorUtil.getColumnIndexOrThrow(_cursor, "method");
            final int _cursorIndexOfPath = CursorUtil.getColumnIndexOrThrow(_cursor, "path");
            final int _cursorIndexOfPayload = CursorUtil.getColumnIndexOrThrow(_cursor, "payload");
            final int _cursorIndexOfLastError = CursorUtil.getColumnIndexOrThrow(_cursor, "lastError");
            final ArrayList<PrivaViaOutboxEntity> _result = new ArrayList<PrivaViaOutboxEntity>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final PrivaViaOutboxEntity _item;
                _item = new PrivaViaOutboxEntity();
                _item.id = _cursor.getLong(_cursorIndexOfUserId);
                _item.userId = _cursor.getLong(_cursorIndexOfGeneration);
                _item.bindingId = _cursor.getLong(_cursorIndexOfVersion);
                _item.createdAt = _cursor.getLong(_cursorIndexOfCreatedAt);
                _item.generation = _cursor.getLong(_cursorIndexOfRunAfter);
                _item.attempts = _cursor.getInt(_cursorIndexOfAttempts);
                final int _tmp = _cursor.getInt(_cursorIndexOfUncertain);
                _item.sent = _tmp != 0;
                _item.path = _cursor.getString(_cursorIndexOfAccountId);
                _item.query = _cursor.getString(_cursorIndexOfDedupeKey);
                _item.method = _cursor.getString(_cursorIndexOfMethod);
                _item.contentType = _cursor.getString(_cursorIndexOfPath);
                _item.body = _cursor.getString(_cursorIndexOfPayload);
                _item.idempotencyKey = _cursor.getString(_cursorIndexOfLastError);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Counts rows for the key triple whose runAfter is below 9223372036854775807, which is
     * Long.MAX_VALUE, so rows scheduled at that maximum are left out. countOutboxTotal counts them
     * too. Example: three rows with runAfter 0, 500 and Long.MAX_VALUE give 2 here and 3 there.
     */
    @Override
    public int countOutbox(long userId, long generation, String accountId) {
        final String _sql = "SELECT COUNT(*) FROM privavia_outbox WHERE userId=? AND accountId=? AND generation=? AND runAfter<9223372036854775807";

        final int _argCount = 3;

        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
        int _argIndex = 1;

        _statement.bindLong(_argIndex, userId);

        _argIndex = 2;
        _statement.bindString(_argIndex, accountId);
        _argIndex = 3;
        _statement.bindLong(_argIndex, generation);

        final RoomDatabase __db = (RoomDatabase) matrixOrDatabase;

        __db.assertNotSuspendingTransaction();

        final Cursor _cursor = __db.query(_statement);
        try {
            final int _result;
            // COUNT(*) without GROUP BY returns one row even when no rows match, so getInt(0)
            // reads 0 in that case. The fallback only covers a cursor that has no row at all.
            if (_cursor.moveToFirst()) {
                _result = _cursor.getInt(0);
            } else {
                _result = 0;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Same key filter as countOutbox but without the runAfter condition, so every row for the
     * user, account and generation is counted.
     */
    @Override
    public int countOutboxTotal(long userId, long generation, String accountId) {
        final String _sql = "SELECT COUNT(*) FROM privavia_outbox WHERE userId=? AND accountId=? AND generation=?";

        final int _argCount = 3;

        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
        int _argIndex = 1;

        _statement.bindLong(_argIndex, userId);

        _argIndex = 2;
        _statement.bindString(_argIndex, accountId);
        _argIndex = 3;
        _statement.bindLong(_argIndex, generation);

        final RoomDatabase __db = (RoomDatabase) matrixOrDatabase;

        __db.assertNotSuspendingTransaction();

        final Cursor _cursor = __db.query(_statement);
        try {
            final int _result;
            if (_cursor.moveToFirst()) {
                _result = _cursor.getInt(0);
            } else {
                _result = 0;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Finds the outbox row with a given dedupeKey under the key triple, or returns null when there
     * is none. If several rows share the dedupeKey, only the first in cursor order is mapped.
     */
    @Override
    public PrivaViaOutboxEntity findOutboxEntry(long userId, long generation, String accountId,
                                               String dedupeKey) {
        final String _sql = "SELECT * FROM privavia_outbox WHERE userId=? AND accountId=? AND generation=? AND dedupeKey=?";

        final int _argCount = 4;

        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
        int _argIndex = 1;

        _statement.bindLong(_argIndex, userId);

        _argIndex = 2;
        _statement.bindString(_argIndex, accountId);
        _argIndex = 3;
        _statement.bindLong(_argIndex, generation);

        _argIndex = 4;
        _statement.bindString(_argIndex, dedupeKey);

        final RoomDatabase __db = (RoomDatabase) matrixOrDatabase;

        __db.assertNotSuspendingTransaction();

        final Cursor _cursor = __db.query(_statement);
        try {
            final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
            final int _cursorIndexOfGeneration = CursorUtil.getColumnIndexOrThrow(_cursor, "generation");
            final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
            final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
            final int _cursorIndexOfRunAfter = CursorUtil.getColumnIndexOrThrow(_cursor, "runAfter");
            final int _cursorIndexOfAttempts = CursorUtil.getColumnIndexOrThrow(_cursor, "attempts");
            final int _cursorIndexOfUncertain = CursorUtil.getColumnIndexOrThrow(_cursor, "uncertain");
            final int _cursorIndexOfAccountId = CursorUtil.getColumnIndexOrThrow(_cursor, "accountId");
            final int _cursorIndexOfDedupeKey = CursorUtil.getColumnIndexOrThrow(_cursor, "dedupeKey");
            final int _cursorIndexOfMethod = CursorUtil.getColumnIndexOrThrow(_cursor, "method");
            final int _cursorIndexOfPath = CursorUtil.getColumnIndexOrThrow(_cursor, "path");
            final int _cursorIndexOfPayload = CursorUtil.getColumnIndexOrThrow(_cursor, "payload");
            final int _cursorIndexOfLastError = CursorUtil.getColumnIndexOrThrow(_cursor, "lastError");
            final PrivaViaOutboxEntity _result;
            if (_cursor.moveToFirst()) {
                _result = new PrivaViaOutboxEntity();
                _result.id = _cursor.getLong(_cursorIndexOfUserId);
                _result.userId = _cursor.getLong(_cursorIndexOfGeneration);
                _result.bindingId = _cursor.getLong(_cursorIndexOfVersion);
                _result.createdAt = _cursor.getLong(_cursorIndexOfCreatedAt);
                _result.generation = _cursor.getLong(_cursorIndexOfRunAfter);
                _result.attempts = _cursor.getInt(_cursorIndexOfAttempts);
                final int _tmp = _cursor.getInt(_cursorIndexOfUncertain);
                _result.sent = _tmp != 0;
                _result.path = _cursor.getString(_cursorIndexOfAccountId);
                _result.query = _cursor.getString(_cursorIndexOfDedupeKey);
                _result.method = _cursor.getString(_cursorIndexOfMethod);
                _result.contentType = _cursor.getString(_cursorIndexOfPath);
                _result.body = _cursor.getString(_cursorIndexOfPayload);
                _result.idempotencyKey = _cursor.getString(_cursorIndexOfLastError);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Seven arguments: the key triple, then version, then the triple again, so the scale-field
     * statement uses the same user, account and generation in a second place. Like the other void
     * writers, it returns no count.
     */
    @Override
    public void deleteOutbox(long userId, long generation, long version, String accountId) {
        final RoomDatabase __db = (RoomDatabase) matrixOrDatabase;
        __db.assertNotSuspendingTransaction();

        final CacheCleanupStatements _shared = (CacheCleanupStatements) scaleOrWriter;
        final SupportSQLiteStatement _stmt = _shared.acquire();

        int _argIndex = 1;
        _stmt.bindLong(_argIndex, userId);

        _argIndex = 2;
        _stmt.bindString(_argIndex, accountId);
        _argIndex = 3;
        _stmt.bindLong(_argIndex, generation);

        _argIndex = 4;
        _stmt.bindLong(_argIndex, version);

        _argIndex = 5;
        _stmt.bindLong(_argIndex, userId);

        _argIndex = 6;
        _stmt.bindString(_argIndex, accountId);
        _argIndex = 7;
        _stmt.bindLong(_argIndex, generation);
        try {
            __db.beginTransaction();
            try {
                _stmt.executeUpdateDelete();
                __db.setTransactionSuccessful();
            } finally {
                __db.endTransaction();
            }
        } finally {
            _shared.release(_stmt);
        }
    }

    /**
     * Eight arguments go into the skewMatrix1 statement: the key triple, cutoff, keepCount, then
     * the triple again. Which rows cutoff and keepCount select is decided by the holder's SQL;
     * this method only binds the values and runs the statement in a transaction.
     */
    @Override
    public void trimEntries(long userId, long generation, long cutoff, long keepCount, String accountId) {
        final RoomDatabase __db = (RoomDatabase) matrixOrDatabase;
        __db.assertNotSuspendingTransaction();

        final CacheCleanupStatements _shared = (CacheCleanupStatements) skewMatrix1OrWriter;
        final SupportSQLiteStatement _stmt = _shared.acquire();

        int _argIndex = 1;
        _stmt.bindLong(_argIndex, userId);

        _argIndex = 2;
        _stmt.bindString(_argIndex, accountId);
        _argIndex = 3;
        _stmt.bindLong(_argIndex, generation);

        _argIndex = 4;
        _stmt.bindLong(_argIndex, cutoff);

        _argIndex = 5;
        _stmt.bindLong(_argIndex, keepCount);

        _argIndex = 6;
        _stmt.bindLong(_argIndex, userId);

        _argIndex = 7;
        _stmt.bindString(_argIndex, accountId);
        _argIndex = 8;
        _stmt.bindLong(_argIndex, generation);
        try {
            __db.beginTransaction();
            try {
                _stmt.executeUpdateDelete();
                __db.setTransactionSuccessful();
            } finally {
                __db.endTransaction();
            }
        } finally {
            _shared.release(_stmt);
        }
    }

    /**
     * Binds the four new values first (attempts, runAfter, uncertain, lastError) and then the five
     * keys userId, accountId, generation, dedupeKey and version, nine values in all. The Java
     * parameters come in a different order, so a change on either side must keep the bind
     * positions in step with the statement's placeholders.
     */
    @Override
    public void updateOutboxRetry(long userId, String accountId, long generation, String dedupeKey,
                                  long version, int attempts, long runAfter, boolean uncertain, String lastError) {
        final RoomDatabase __db = (RoomDatabase) matrixOrDatabase;
        __db.assertNotSuspendingTransaction();

        final CacheCleanupStatements _shared = (CacheCleanupStatements) positionOrWriter;
        final SupportSQLiteStatement _stmt = _shared.acquire();

        int _argIndex = 1;
        _stmt.bindLong(_argIndex, attempts);

        _argIndex = 2;
        _stmt.bindLong(_argIndex, runAfter);
        _argIndex = 3;
        // SQLite has no boolean column type, so uncertain is stored as 1 or 0; the read side turns
        // any non-zero value back into true.
        final int _tmp = uncertain ? 1 : 0;
        _stmt.bindLong(_argIndex, _tmp);

        _argIndex = 4;
        _stmt.bindString(_argIndex, lastError);
        _argIndex = 5;
        _stmt.bindLong(_argIndex, userId);

        _argIndex = 6;
        _stmt.bindString(_argIndex, accountId);
        _argIndex = 7;
        _stmt.bindLong(_argIndex, generation);
        _argIndex = 8;
        _stmt.bindString(_argIndex, dedupeKey);
        _argIndex = 9;
        _stmt.bindLong(_argIndex, version);
        try {
            __db.beginTransaction();
            try {
                _stmt.executeUpdateDelete();
                __db.setTransactionSuccessful();
            } finally {
                __db.endTransaction();
            }
        } finally {
            _shared.release(_stmt);
        }
    }

    /**
     * Binds userId, accountId, generation, lastError and version in that order, then returns the
     * changed-row count. A result of 0 means no row under those keys and version was touched.
     */
    @Override
    public int updateOutboxAttempt(long userId, long generation, long version, String accountId,
                                   String lastError) {
        final RoomDatabase __db = (RoomDatabase) matrixOrDatabase;
        __db.assertNotSuspendingTransaction();

        final CacheCleanupStatements _shared = (CacheCleanupStatements) anchorPointOrWriter;
        final SupportSQLiteStatement _stmt = _shared.acquire();

        int _argIndex = 1;
        _stmt.bindLong(_argIndex, userId);

        _argIndex = 2;
        _stmt.bindString(_argIndex, accountId);
        _argIndex = 3;
        _stmt.bindLong(_argIndex, generation);
        _argIndex = 4;
        _stmt.bindString(_argIndex, lastError);
        _argIndex = 5;
        _stmt.bindLong(_argIndex, version);

        try {
            __db.beginTransaction();
            try {
                // The count is captured before setTransactionSuccessful and returned only after
                // endTransaction has run in the inner finally.
                final int _result = _stmt.executeUpdateDelete();
                __db.setTransactionSuccessful();
                return _result;
            } finally {
                __db.endTransaction();
            }
        } finally {
            _shared.release(_stmt);
        }
    }

    /**
     * Exact-path lookup: the fourth argument is compared with =, so unlike findSnapshots a % or _
     * in path has no special meaning. Returns the first matching row, or null when nothing
     * matches.
     */
    @Override
    public PrivaViaSnapshotEntity findSnapshotEntry(long userId, long generation, String accountId,
                                                   String path) {
        final String _sql = "SELECT * FROM privavia_snapshots WHERE userId=? AND accountId=? AND generation=? AND path=?";

        final int _argCount = 4;

        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
        int _argIndex = 1;

        _statement.bindLong(_argIndex, userId);

        _argIndex = 2;
        _statement.bindString(_argIndex, accountId);
        _argIndex = 3;
        _statement.bindLong(_argIndex, generation);

        _argIndex = 4;
        _statement.bindString(_argIndex, path);

        final RoomDatabase __db = (RoomDatabase) matrixOrDatabase;

        __db.assertNotSuspendingTransaction();

        final Cursor _cursor = __db.query(_statement);
        try {
            final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
            final int _cursorIndexOfGeneration = CursorUtil.getColumnIndexOrThrow(_cursor, "generation");
            final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedAt");
            final int _cursorIndexOfAccountId = CursorUtil.getColumnIndexOrThrow(_cursor, "accountId");
            final int _cursorIndexOfPath = CursorUtil.getColumnIndexOrThrow(_cursor, "path");
            final int _cursorIndexOfJson = CursorUtil.getColumnIndexOrThrow(_cursor, "json");
            final PrivaViaSnapshotEntity _result;
            if (_cursor.moveToFirst()) {
                _result = new PrivaViaSnapshotEntity();
                _result.id = _cursor.getLong(_cursorIndexOfUserId);
                _result.userId = _cursor.getLong(_cursorIndexOfGeneration);
                _result.generation = _cursor.getLong(_cursorIndexOfUpdatedAt);
                _result.type = _cursor.getString(_cursorIndexOfAccountId);
                _result.key = _cursor.getString(_cursorIndexOfPath);
                _result.payload = _cursor.getString(_cursorIndexOfJson);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Inserts or updates one snapshot through the endOpacity upsert adapter in its own
     * transaction, in the same way as upsertBinding; a failing upsert rolls back and rethrows.
     */
    @Override
    public void upsertSnapshot(PrivaViaSnapshotEntity snapshot) {
        final RoomDatabase __db = (RoomDatabase) matrixOrDatabase;
        __db.assertNotSuspendingTransaction();

        __db.beginTransaction();
        try {
            ((EntityUpsertionAdapter) endOpacityOrWriter).upsert(snapshot);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * Returns at most three snapshots whose path matches pathPattern under SQLite LIKE, newest
     * updatedAt first. The caller supplies any % or _ wildcards. A pattern without them acts as an
     * equality test that ignores ASCII case, because SQLite's LIKE does.
     */
    @Override
    public ArrayList findSnapshots(long userId, long generation,
                                   String accountId, String pathPattern) {
        final String _sql = "SELECT * FROM privavia_snapshots WHERE userId=? AND accountId=? AND generation=? AND path LIKE ? ORDER BY updatedAt DESC LIMIT ?";

        final int _argCount = 5;

        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
        int _argIndex = 1;

        _statement.bindLong(_argIndex, userId);

        _argIndex = 2;
        _statement.bindString(_argIndex, accountId);
        _argIndex = 3;
        _statement.bindLong(_argIndex, generation);

        _argIndex = 4;
        _statement.bindString(_argIndex, pathPattern);

        _argIndex = 5;
        // The row cap is fixed here rather than taken from the caller. With five matches, only the
        // three most recent are returned.
        final int _limit = 3;
        _statement.bindLong(_argIndex, _limit);

        final RoomDatabase __db = (RoomDatabase) matrixOrDatabase;

        __db.assertNotSuspendingTransaction();

        final Cursor _cursor = __db.query(_statement);
        try {
            final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
            final int _cursorIndexOfGeneration = CursorUtil.getColumnIndexOrThrow(_cursor, "generation");
            final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedAt");
            final int _cursorIndexOfAccountId = CursorUtil.getColumnIndexOrThrow(_cursor, "accountId");
            final int _cursorIndexOfPath = CursorUtil.getColumnIndexOrThrow(_cursor, "path");
            final int _cursorIndexOfJson = CursorUtil.getColumnIndexOrThrow(_cursor, "json");
            final ArrayList<PrivaViaSnapshotEntity> _result = new ArrayList<PrivaViaSnapshotEntity>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final PrivaViaSnapshotEntity _item;
                _item = new PrivaViaSnapshotEntity();
                _item.id = _cursor.getLong(_cursorIndexOfUserId);
                _item.userId = _cursor.getLong(_cursorIndexOfGeneration);
                _item.generation = _cursor.getLong(_cursorIndexOfUpdatedAt);
                _item.type = _cursor.getString(_cursorIndexOfAccountId);
                _item.key = _cursor.getString(_cursorIndexOfPath);
                _item.payload = _cursor.getString(_cursorIndexOfJson);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Pages through the same filter as findSnapshots. Ordering by path after updatedAt gives rows
     * with equal timestamps a fixed order, so such rows are not repeated or skipped between
     * consecutive pages.
     */
    @Override
    public ArrayList findSnapshotsPage(long userId, String accountId, long generation,
                                       String pathPattern, int offset, int limit) {
        final String _sql = "SELECT * FROM privavia_snapshots WHERE userId=? AND accountId=? AND generation=? AND path LIKE ? ORDER BY updatedAt DESC, path LIMIT ? OFFSET ?";

        final int _argCount = 6;

        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
        int _argIndex = 1;

        _statement.bindLong(_argIndex, userId);

        _argIndex = 2;
        _statement.bindString(_argIndex, accountId);
        _argIndex = 3;
        _statement.bindLong(_argIndex, generation);

        _argIndex = 4;
        _statement.bindString(_argIndex, pathPattern);

        _argIndex = 5;
        // SQL reads LIMIT before OFFSET, so limit goes to position 5 and offset to position 6,
        // although the Java signature lists offset first. Example: offset 20 and limit 10 return
        // the 21st through 30th rows of the sorted result.
        _statement.bindLong(_argIndex, limit);

        _argIndex = 6;
        _statement.bindLong(_argIndex, offset);

        final RoomDatabase __db = (RoomDatabase) matrixOrDatabase;

        __db.assertNotSuspendingTransaction();

        final Cursor _cursor = __db.query(_statement);
        try {
            final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
            final int _cursorIndexOfGeneration = CursorUtil.getColumnIndexOrThrow(_cursor, "generation");
            final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedAt");
            final int _cursorIndexOfAccountId = CursorUtil.getColumnIndexOrThrow(_cursor, "accountId");
            final int _cursorIndexOfPath = CursorUtil.getColumnIndexOrThrow(_cursor, "path");
            final int _cursorIndexOfJson = CursorUtil.getColumnIndexOrThrow(_cursor, "json");
            final ArrayList<PrivaViaSnapshotEntity> _result = new ArrayList<PrivaViaSnapshotEntity>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final PrivaViaSnapshotEntity _item;
                _item = new PrivaViaSnapshotEntity();
                _item.id = _cursor.getLong(_cursorIndexOfUserId);
                _item.userId = _cursor.getLong(_cursorIndexOfGeneration);
                _item.generation = _cursor.getLong(_cursorIndexOfUpdatedAt);
                _item.type = _cursor.getString(_cursorIndexOfAccountId);
                _item.key = _cursor.getString(_cursorIndexOfPath);
                _item.payload = _cursor.getString(_cursorIndexOfJson);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Collects list snapshots: the four exact list paths, any 'page:/lists/' path that does not
     * contain '/items', and any path that starts with 'page:/external/lists/user'. Results come
     * newest first with path as the tie-break, capped at 64 rows. The NOT LIKE '%/items%' excludes
     * '/items' anywhere in the path, not only at its end.
     */
    @Override
    public ArrayList findSnapshotsForSync(long userId, long generation,
                                          String accountId) {
        final String _sql = "SELECT * FROM privavia_snapshots WHERE userId=? AND accountId=? AND generation=? AND (path IN ('/lists/user','/lists/liked','/lists/official','/external/lists/user') OR (path LIKE 'page:/lists/%' AND path NOT LIKE '%/items%') OR path LIKE 'page:/external/lists/user%') ORDER BY updatedAt DESC, path LIMIT 64";

        final int _argCount = 3;

        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
        int _argIndex = 1;

        _statement.bindLong(_argIndex, userId);

        _argIndex = 2;
        _statement.bindString(_argIndex, accountId);
        _argIndex = 3;
        _statement.bindLong(_argIndex, generation);

        final RoomDatabase __db = (RoomDatabase) matrixOrDatabase;

        __db.assertNotSuspendingTransaction();

        final Cursor _cursor = __db.query(_statement);
        try {
            final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
            final int _cursorIndexOfGeneration = CursorUtil.getColumnIndexOrThrow(_cursor, "generation");
            final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedAt");
            final int _cursorIndexOfAccountId = CursorUtil.getColumnIndexOrThrow(_cursor, "accountId");
            final int _cursorIndexOfPath = CursorUtil.getColumnIndexOrThrow(_cursor, "path");
            final int _cursorIndexOfJson = CursorUtil.getColumnIndexOrThrow(_cursor, "json");
            final ArrayList<PrivaViaSnapshotEntity> _result = new ArrayList<PrivaViaSnapshotEntity>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final PrivaViaSnapshotEntity _item;
                _item = new PrivaViaSnapshotEntity();
                _item.id = _cursor.getLong(_cursorIndexOfUserId);
                _item.userId = _cursor.getLong(_cursorIndexOfGeneration);
                _item.generation = _cursor.getLong(_cursorIndexOfUpdatedAt);
                _item.type = _cursor.getString(_cursorIndexOfAccountId);
                _item.key = _cursor.getString(_cursorIndexOfPath);
                _item.payload = _cursor.getString(_cursorIndexOfJson);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Returns snapshots whose path starts with 'report:watchlist:' and whose updatedAt is strictly
     * after updatedAfter, oldest first and with no row cap. Passing the updatedAt of the last row
     * already seen therefore skips that row and returns only newer ones.
     */
    @Override
    public ArrayList findSnapshotsForReport(long userId, long generation,
                                            long updatedAfter, String accountId) {
        final String _sql = "SELECT * FROM privavia_snapshots WHERE userId=? AND accountId=? AND generation=? AND path LIKE 'report:watchlist:%' AND updatedAt>? ORDER BY updatedAt";

        final int _argCount = 4;

        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
        int _argIndex = 1;

        _statement.bindLong(_argIndex, userId);

        _argIndex = 2;
        _statement.bindString(_argIndex, accountId);
        _argIndex = 3;
        _statement.bindLong(_argIndex, generation);

        _argIndex = 4;
        _statement.bindLong(_argIndex, updatedAfter);

        final RoomDatabase __db = (RoomDatabase) matrixOrDatabase;

        __db.assertNotSuspendingTransaction();

        final Cursor _cursor = __db.query(_statement);
        try {
            final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
            final int _cursorIndexOfGeneration = CursorUtil.getColumnIndexOrThrow(_cursor, "generation");
            final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedAt");
            final int _cursorIndexOfAccountId = CursorUtil.getColumnIndexOrThrow(_cursor, "accountId");
            final int _cursorIndexOfPath = CursorUtil.getColumnIndexOrThrow(_cursor, "path");
            final int _cursorIndexOfJson = CursorUtil.getColumnIndexOrThrow(_cursor, "json");
            final ArrayList<PrivaViaSnapshotEntity> _result = new ArrayList<PrivaViaSnapshotEntity>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final PrivaViaSnapshotEntity _item;
                _item = new PrivaViaSnapshotEntity();
                _item.id = _cursor.getLong(_cursorIndexOfUserId);
                _item.userId = _cursor.getLong(_cursorIndexOfGeneration);
                _item.generation = _cursor.getLong(_cursorIndexOfUpdatedAt);
                _item.type = _cursor.getString(_cursorIndexOfAccountId);
                _item.key = _cursor.getString(_cursorIndexOfPath);
                _item.payload = _cursor.getString(_cursorIndexOfJson);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Returns playback snapshots updated at or after updatedSince, inclusive unlike the report
     * query, newest first and at most 1000 rows. When more rows match, the oldest ones are the
     * ones left out.
     */
    @Override
    public ArrayList findPlaybackSnapshots(long userId, long generation,
                                           long updatedSince, String accountId) {
        final String _sql = "SELECT * FROM privavia_snapshots WHERE userId=? AND accountId=? AND generation=? AND path LIKE 'presentation:playback:%' AND updatedAt>=? ORDER BY updatedAt DESC LIMIT 1000";

        final int _argCount = 4;

        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
        int _argIndex = 1;

        _statement.bindLong(_argIndex, userId);

        _argIndex = 2;
        _statement.bindString(_argIndex, accountId);
        _argIndex = 3;
        _statement.bindLong(_argIndex, generation);

        _argIndex = 4;
        _statement.bindLong(_argIndex, updatedSince);

        final RoomDatabase __db = (RoomDatabase) matrixOrDatabase;

        __db.assertNotSuspendingTransaction();

        final Cursor _cursor = __db.query(_statement);
        try {
            final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
            final int _cursorIndexOfGeneration = CursorUtil.getColumnIndexOrThrow(_cursor, "generation");
            final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedAt");
            final int _cursorIndexOfAccountId = CursorUtil.getColumnIndexOrThrow(_cursor, "accountId");
            final int _cursorIndexOfPath = CursorUtil.getColumnIndexOrThrow(_cursor, "path");
            final int _cursorIndexOfJson = CursorUtil.getColumnIndexOrThrow(_cursor, "json");
            final ArrayList<PrivaViaSnapshotEntity> _result = new ArrayList<PrivaViaSnapshotEntity>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final PrivaViaSnapshotEntity _item;
                _item = new PrivaViaSnapshotEntity();
                _item.id = _cursor.getLong(_cursorIndexOfUserId);
                _item.userId = _cursor.getLong(_cursorIndexOfGeneration);
                _item.generation = _cursor.getLong(_cursorIndexOfUpdatedAt);
                _item.type = _cursor.getString(_cursorIndexOfAccountId);
                _item.key = _cursor.getString(_cursorIndexOfPath);
                _item.payload = _cursor.getString(_cursorIndexOfJson);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Takes userId alone and runs the startOpacity-field statement. No account or generation is
     * bound, unlike the keyed snapshot queries above.
     */
    @Override
    public void deleteSnapshotsForUser(long userId) {
        final RoomDatabase __db = (RoomDatabase) matrixOrDatabase;
        __db.assertNotSuspendingTransaction();

        final CacheCleanupStatements _shared = (CacheCleanupStatements) startOpacityOrWriter;
        final SupportSQLiteStatement _stmt = _shared.acquire();

        int _argIndex = 1;
        _stmt.bindLong(_argIndex, userId);
        try {
            __db.beginTransaction();
            try {
                _stmt.executeUpdateDelete();
                __db.setTransactionSuccessful();
            } finally {
                __db.endTransaction();
            }
        } finally {
            _shared.release(_stmt);
        }
    }

    /**
     * Same single-userId form, run through the rotation-field statement in its own transaction.
     */
    @Override
    public void deleteOutboxForUser(long userId) {
        final RoomDatabase __db = (RoomDatabase) matrixOrDatabase;
        __db.assertNotSuspendingTransaction();

        final CacheCleanupStatements _shared = (CacheCleanupStatements) rotationOrWriter;
        final SupportSQLiteStatement _stmt = _shared.acquire();

        int _argIndex = 1;
        _stmt.bindLong(_argIndex, userId);
        try {
            __db.beginTransaction();
            try {
                _stmt.executeUpdateDelete();
                __db.setTransactionSuccessful();
            } finally {
                __db.endTransaction();
            }
        } finally {
            _shared.release(_stmt);
        }
    }

    /**
     * Same single-userId form, run through the opacity-field statement. Each of these three
     * user-wide deletes commits separately, so calling all three does not make them atomic
     * together.
     */
    @Override
    public void deleteUserData(long userId) {
        final RoomDatabase __db = (RoomDatabase) matrixOrDatabase;
        __db.assertNotSuspendingTransaction();

        final CacheCleanupStatements _shared = (CacheCleanupStatements) opacityOrWriter;
        final SupportSQLiteStatement _stmt = _shared.acquire();

        int _argIndex = 1;
        _stmt.bindLong(_argIndex, userId);
        try {
            __db.beginTransaction();
            try {
                _stmt.executeUpdateDelete();
                __db.setTransactionSuccessful();
            } finally {
                __db.endTransaction();
            }
        } finally {
            _shared.release(_stmt);
        }
    }

    /**
     * Narrows findBindings by playlistId, contentId and mediaType. Here the Java parameters
     * already follow the six bind positions, and mediaType is compared exactly with =.
     */
    @Override
    public ArrayList findBindingsForContent(long userId, String accountId,
                                            long generation, long playlistId, long contentId, String mediaType) {
        final String _sql = "SELECT * FROM privavia_bindings WHERE userId=? AND accountId=? AND generation=? AND playlistId=? AND contentId=? AND mediaType=?";

        final int _argCount = 6;

        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
        int _argIndex = 1;

        _statement.bindLong(_argIndex, userId);

        _argIndex = 2;
        _statement.bindString(_argIndex, accountId);
        _argIndex = 3;
        _statement.bindLong(_argIndex, generation);

        _argIndex = 4;
        _statement.bindLong(_argIndex, playlistId);

        _argIndex = 5;
        _statement.bindLong(_argIndex, contentId);

        _argIndex = 6;
        _statement.bindString(_argIndex, mediaType);

        final RoomDatabase __db = (RoomDatabase) matrixOrDatabase;

        __db.assertNotSuspendingTransaction();

        final Cursor _cursor = __db.query(_statement);
        try {
            final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
            final int _cursorIndexOfGeneration = CursorUtil.getColumnIndexOrThrow(_cursor, "generation");
            final int _cursorIndexOfPlaylistId = CursorUtil.getColumnIndexOrThrow(_cursor, "playlistId");
            final int _cursorIndexOfContentId = CursorUtil.getColumnIndexOrThrow(_cursor, "contentId");
            final int _cursorIndexOfAccountId = CursorUtil.getColumnIndexOrThrow(_cursor, "accountId");
            final int _cursorIndexOfMediaKey = CursorUtil.getColumnIndexOrThrow(_cursor, "mediaKey");
            final int _cursorIndexOfMediaType = CursorUtil.getColumnIndexOrThrow(_cursor, "mediaType");
            final int _cursorIndexOfTmdbId = CursorUtil.getColumnIndexOrThrow(_cursor, "tmdbId");
            final int _cursorIndexOfImdbId = CursorUtil.getColumnIndexOrThrow(_cursor, "imdbId");
            final int _cursorIndexOfSeason = CursorUtil.getColumnIndexOrThrow(_cursor, "season");
            final int _cursorIndexOfEpisode = CursorUtil.getColumnIndexOrThrow(_cursor, "episode");
            final ArrayList<PrivaViaBindingEntity> _result = new ArrayList<PrivaViaBindingEntity>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final PrivaViaBindingEntity _item;
                _item = new PrivaViaBindingEntity();
                _item.userId = _cursor.getLong(_cursorIndexOfUserId);
                _item.generation = _cursor.getLong(_cursorIndexOfGeneration);
                _item.playlistId = _cursor.getLong(_cursorIndexOfPlaylistId);
                _item.contentId = _cursor.getLong(_cursorIndexOfContentId);
                _item.accountId = _cursor.getString(_cursorIndexOfAccountId);
                _item.mediaKey = _cursor.getString(_cursorIndexOfMediaKey);
                _item.mediaType = _cursor.getString(_cursorIndexOfMediaType);
                _item.tmdbId = _cursor.getString(_cursorIndexOfTmdbId);
                _item.imdbId = _cursor.getString(_cursorIndexOfImdbId);
                if (_cursor.isNull(_cursorIndexOfSeason)) {
                    _item.season = null;
                } else {
                    _item.season = _cursor.getInt(_cursorIndexOfSeason);
                }
                if (_cursor.isNull(_cursorIndexOfEpisode)) {
                    _item.episode = null;
                } else {
                    _item.episode = _cursor.getInt(_cursorIndexOfEpisode);
                }
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Counts, per playlist and group, the custom_group_entries of type SERIE (case-insensitive
     * through UPPER) whose content still exists in series for the same user and playlist. Entries
     * whose series is gone drop out of the inner join and are not counted. Example: three entries
     * in one group, one of whose series was removed, give itemCount 2.
     */
    @Override
    public ArrayList findAllForUser(long userId) {
        final String _sql = "SELECT c.playlistId AS playlistId, c.groupId AS groupId, COUNT(*) AS itemCount FROM custom_group_entries c INNER JOIN series s ON s.id = c.contentId AND s.userId = c.userId AND s.playlistId = c.playlistId WHERE c.userId = ? AND UPPER(c.contentType) = 'SERIE' GROUP BY c.playlistId, c.groupId";

        final int _argCount = 1;

        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
        int _argIndex = 1;

        _statement.bindLong(_argIndex, userId);

        final RoomDatabase __db = (AppDatabase_Impl) matrixOrDatabase;

        __db.assertNotSuspendingTransaction();

        final Cursor _cursor = __db.query(_statement);
        try {
            final ArrayList<IdCountRecord> _result = new ArrayList<IdCountRecord>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final IdCountRecord _item;
                _item = new IdCountRecord();
                // Columns are read by position: 0 is playlistId into id, 1 is groupId into
                // parentId, 2 is itemCount into count. The SELECT list must keep this order, since
                // no column names are looked up.
                _item.id = _cursor.getLong(0);
                // groupId can be NULL, and GROUP BY puts all NULL-group rows into one group. The
                // isNull check keeps that group as a null parentId rather than 0.
                if (_cursor.isNull(1)) {
                    _item.parentId = null;
                } else {
                    _item.parentId = _cursor.getLong(1);
                }
                _item.count = _cursor.getInt(2);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Counts series per playlist and group straight from the series table. COUNT(DISTINCT id)
     * counts a series id once even when it appears in several rows of the same group.
     */
    @Override
    public ArrayList findAllPlaylists(long userId) {
        final String _sql = "SELECT playlistId AS playlistId, groupId AS groupId, COUNT(DISTINCT id) AS itemCount FROM series WHERE userId = ? GROUP BY playlistId, groupId";

        final int _argCount = 1;

        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
        int _argIndex = 1;

        _statement.bindLong(_argIndex, userId);

        final RoomDatabase __db = (AppDatabase_Impl) matrixOrDatabase;

        __db.assertNotSuspendingTransaction();

        final Cursor _cursor = __db.query(_statement);
        try {
            final ArrayList<IdCountRecord> _result = new ArrayList<IdCountRecord>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final IdCountRecord _item;
                _item = new IdCountRecord();
                _item.id = _cursor.getLong(0);
                if (_cursor.isNull(1)) {
                    _item.parentId = null;
                } else {
                    _item.parentId = _cursor.getLong(1);
                }
                _item.count = _cursor.getInt(2);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Live-channel counterpart of findAllForUser: joins entries of type LIVE to chaines_tv on id,
     * user and playlist, so entries whose channel no longer exists are not counted.
     */
    @Override
    public ArrayList findByUserId(long userId) {
        final String _sql = "SELECT c.playlistId AS playlistId, c.groupId AS groupId, COUNT(*) AS itemCount FROM custom_group_entries c INNER JOIN chaines_tv tv ON tv.id = c.contentId AND tv.userId = c.userId AND tv.playlistId = c.playlistId WHERE c.userId = ? AND UPPER(c.contentType) = 'LIVE' GROUP BY c.playlistId, c.groupId";

        final int _argCount = 1;

        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
        int _argIndex = 1;

        _statement.bindLong(_argIndex, userId);

        final RoomDatabase __db = (AppDatabase_Impl) matrixOrDatabase;

        __db.assertNotSuspendingTransaction();

        final Cursor _cursor = __db.query(_statement);
        try {
            final ArrayList<IdCountRecord> _result = new ArrayList<IdCountRecord>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final IdCountRecord _item;
                _item = new IdCountRecord();
                _item.id = _cursor.getLong(0);
                if (_cursor.isNull(1)) {
                    _item.parentId = null;
                } else {
                    _item.parentId = _cursor.getLong(1);
                }
                _item.count = _cursor.getInt(2);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Film counterpart of findAllForUser: joins entries of type VOD to films on id, user and
     * playlist and counts the matches per playlist and group.
     */
    @Override
    public ArrayList findByUserIdVod(long userId) {
        final String _sql = "SELECT c.playlistId AS playlistId, c.groupId AS groupId, COUNT(*) AS itemCount FROM custom_group_entries c INNER JOIN films f ON f.id = c.contentId AND f.userId = c.userId AND f.playlistId = c.playlistId WHERE c.userId = ? AND UPPER(c.contentType) = 'VOD' GROUP BY c.playlistId, c.groupId";

        final int _argCount = 1;

        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
        int _argIndex = 1;

        _statement.bindLong(_argIndex, userId);

        final RoomDatabase __db = (AppDatabase_Impl) matrixOrDatabase;

        __db.assertNotSuspendingTransaction();

        final Cursor _cursor = __db.query(_statement);
        try {
            final ArrayList<IdCountRecord> _result = new ArrayList<IdCountRecord>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final IdCountRecord _item;
                _item = new IdCountRecord();
                _item.id = _cursor.getLong(0);
                if (_cursor.isNull(1)) {
                    _item.parentId = null;
                } else {
                    _item.parentId = _cursor.getLong(1);
                }
                _item.count = _cursor.getInt(2);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Counts only channels with isHidden = 0, per playlist and group. Hidden channels contribute
     * nothing, and a group whose channels are all hidden produces no row at all.
     */
    @Override
    public ArrayList findByPlaylistId(long userId) {
        final String _sql = "SELECT playlistId AS playlistId, groupId AS groupId, COUNT(*) AS itemCount FROM chaines_tv WHERE userId = ? AND isHidden = 0 GROUP BY playlistId, groupId";

        final int _argCount = 1;

        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
        int _argIndex = 1;

        _statement.bindLong(_argIndex, userId);

        final RoomDatabase __db = (AppDatabase_Impl) matrixOrDatabase;

        __db.assertNotSuspendingTransaction();

        final Cursor _cursor = __db.query(_statement);
        try {
            final ArrayList<IdCountRecord> _result = new ArrayList<IdCountRecord>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final IdCountRecord _item;
                _item = new IdCountRecord();
                _item.id = _cursor.getLong(0);
                if (_cursor.isNull(1)) {
                    _item.parentId = null;
                } else {
                    _item.parentId = _cursor.getLong(1);
                }
                _item.count = _cursor.getInt(2);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Counts every film row per playlist and group with COUNT(*). There is no hidden filter, and
     * repeated rows are each counted, unlike the DISTINCT count for series.
     */
    @Override
    public ArrayList findLatestByUser(long userId) {
        final String _sql = "SELECT playlistId AS playlistId, groupId AS groupId, COUNT(*) AS itemCount FROM films WHERE userId = ? GROUP BY playlistId, groupId";

        final int _argCount = 1;

        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
        int _argIndex = 1;

        _statement.bindLong(_argIndex, userId);

        final RoomDatabase __db = (AppDatabase_Impl) matrixOrDatabase;

        __db.assertNotSuspendingTransaction();

        final Cursor _cursor = __db.query(_statement);
        try {
            final ArrayList<IdCountRecord> _result = new ArrayList<IdCountRecord>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final IdCountRecord _item;
                _item = new IdCountRecord();
                _item.id = _cursor.getLong(0);
                if (_cursor.isNull(1)) {
                    _item.parentId = null;
                } else {
                    _item.parentId = _cursor.getLong(1);
                }
                _item.count = _cursor.getInt(2);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * contentType is upper-cased on the column side only, so the argument must already be upper
     * case. Example: 'VOD' matches stored 'vod' or 'Vod', but passing 'vod' matches nothing.
     */
    @Override
    public ArrayList findByContentType(long userId, String contentType) {
        final String _sql = "SELECT playlistId AS playlistId, groupId AS groupId, COUNT(*) AS itemCount FROM custom_group_entries WHERE userId = ? AND UPPER(contentType) = ? GROUP BY playlistId, groupId";

        final int _argCount = 2;

        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
        int _argIndex = 1;

        _statement.bindLong(_argIndex, userId);

        _argIndex = 2;
        _statement.bindString(_argIndex, contentType);

        final RoomDatabase __db = (AppDatabase_Impl) matrixOrDatabase;

        __db.assertNotSuspendingTransaction();

        final Cursor _cursor = __db.query(_statement);
        try {
            final ArrayList<IdCountRecord> _result = new ArrayList<IdCountRecord>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final IdCountRecord _item;
                _item = new IdCountRecord();
                _item.id = _cursor.getLong(0);
                if (_cursor.isNull(1)) {
                    _item.parentId = null;
                } else {
                    _item.parentId = _cursor.getLong(1);
                }
                _item.count = _cursor.getInt(2);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Groups are chosen through their playlist's owner (playlists.userOwnerId), and the type
     * argument must be upper case for the same reason as in findByContentType. Sort order:
     * playlist, then displayOrder, then display name ignoring case, where a NULL or empty
     * customName falls back to originalName. Example: customName '' with originalName 'News' sorts
     * as 'News'.
     */
    @Override
    public ArrayList findGroupsByContentType(long userId, String contentType) {
        final String _sql = "SELECT g.* FROM groups g INNER JOIN playlists p ON p.playlistId = g.playlistId WHERE p.userOwnerId = ? AND UPPER(g.type) = ? ORDER BY g.playlistId ASC, g.displayOrder ASC, COALESCE(NULLIF(g.customName, ''), g.originalName) COLLATE NOCASE ASC";

        final int _argCount = 2;

        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
        int _argIndex = 1;

        _statement.bindLong(_argIndex, userId);

        _argIndex = 2;
        _statement.bindString(_argIndex, contentType);

        final RoomDatabase __db = (AppDatabase_Impl) matrixOrDatabase;

        __db.assertNotSuspendingTransaction();

        final Cursor _cursor = __db.query(_statement);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfPlaylistId = CursorUtil.getColumnIndexOrThrow(_cursor, "playlistId");
            final int _cursorIndexOfCategoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "categoryId");
            final int _cursorIndexOfOriginalName = CursorUtil.getColumnIndexOrThrow(_cursor, "originalName");
            final int _cursorIndexOfCustomName = CursorUtil.getColumnIndexOrThrow(_cursor, "customName");
            final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
            final int _cursorIndexOfOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "displayOrder");
            final int _cursorIndexOfAddedOn = CursorUtil.getColumnIndexOrThrow(_cursor, "addedOn");
            final int _cursorIndexOfIsVisible = CursorUtil.getColumnIndexOrThrow(_cursor, "isVisible");
            final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
            final int _cursorIndexOfIsCustom = CursorUtil.getColumnIndexOrThrow(_cursor, "isCustom");
            final int _cursorIndexOfIsAllPlaylists = CursorUtil.getColumnIndexOrThrow(_cursor, "isAllPlaylists");
            final int _cursorIndexOfAccentColor = CursorUtil.getColumnIndexOrThrow(_cursor, "accentColor");
            final int _cursorIndexOfSyncUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "syncUuid");
            final int _cursorIndexOfSyncUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "syncUpdatedAt");
            final ArrayList<GroupEntity> _result = new ArrayList<GroupEntity>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final GroupEntity _item;
                _item = new GroupEntity();
                _item.id = _cursor.getLong(_cursorIndexOfId);
                _item.playlistId = _cursor.getLong(_cursorIndexOfPlaylistId);
                _item.categoryId = _cursor.getString(_cursorIndexOfCategoryId);
                _item.originalName = _cursor.getString(_cursorIndexOfOriginalName);
                if (_cursor.isNull(_cursorIndexOfCustomName)) {
                    _item.customName = null;
                } else {
                    _item.customName = _cursor.getString(_cursorIndexOfCustomName);
                }
                _item.type = _cursor.getString(_cursorIndexOfType);
                _item.order = _cursor.getInt(_cursorIndexOfOrder);
                // addedOn is read as a nullable Long and given to StringUtils.toDate, so a NULL
                // column reaches the converter as null rather than as 0.
                _item.addedOn = StringUtils.toDate(_cursor.isNull(_cursorIndexOfAddedOn) ? null : Long.valueOf(_cursor.getLong(_cursorIndexOfAddedOn)));
                // isVisible, isCustom and isAllPlaylists are stored as integers, and any non-zero
                // value reads as true.
                final int _tmp = _cursor.getInt(_cursorIndexOfIsVisible);
                _item.isVisible = _tmp != 0;
                if (_cursor.isNull(_cursorIndexOfUserId)) {
                    _item.userId = null;
                } else {
                    _item.userId = _cursor.getLong(_cursorIndexOfUserId);
                }
                final int _tmp_1 = _cursor.getInt(_cursorIndexOfIsCustom);
                _item.isCustom = _tmp_1 != 0;
                final int _tmp_2 = _cursor.getInt(_cursorIndexOfIsAllPlaylists);
                _item.isAllPlaylists = _tmp_2 != 0;
                _item.accentColor = _cursor.getString(_cursorIndexOfAccentColor);
                if (_cursor.isNull(_cursorIndexOfSyncUuid)) {
                    _item.syncUuid = null;
                } else {
                    _item.syncUuid = _cursor.getString(_cursorIndexOfSyncUuid);
                }
                _item.syncUpdatedAt = _cursor.getLong(_cursorIndexOfSyncUpdatedAt);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Unlike the count queries, contentType is compared here without UPPER, so the stored spelling
     * must be matched exactly. Each row becomes one entity carrying all three revision counters
     * and updatedAt.
     */
    @Override
    public ArrayList findRevisions(long userId, String contentType) {
        final String _sql = "SELECT * FROM group_menu_revisions WHERE userId = ? AND contentType = ?";

        final int _argCount = 2;

        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
        int _argIndex = 1;

        _statement.bindLong(_argIndex, userId);

        _argIndex = 2;
        _statement.bindString(_argIndex, contentType);

        final RoomDatabase __db = (AppDatabase_Impl) matrixOrDatabase;

        __db.assertNotSuspendingTransaction();

        final Cursor _cursor = __db.query(_statement);
        try {
            final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
            final int _cursorIndexOfPlaylistId = CursorUtil.getColumnIndexOrThrow(_cursor, "playlistId");
            final int _cursorIndexOfContentType = CursorUtil.getColumnIndexOrThrow(_cursor, "contentType");
            final int _cursorIndexOfMetadataRevision = CursorUtil.getColumnIndexOrThrow(_cursor, "metadataRevision");
            final int _cursorIndexOfCountRevision = CursorUtil.getColumnIndexOrThrow(_cursor, "countRevision");
            final int _cursorIndexOfSummaryRevision = CursorUtil.getColumnIndexOrThrow(_cursor, "summaryRevision");
            final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedAt");
            final ArrayList<GroupMenuRevisionEntity> _result = new ArrayList<GroupMenuRevisionEntity>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final GroupMenuRevisionEntity _item;
                _item = new GroupMenuRevisionEntity();
                _item.userId = _cursor.getLong(_cursorIndexOfUserId);
                _item.playlistId = _cursor.getLong(_cursorIndexOfPlaylistId);
                _item.contentType = _cursor.getString(_cursorIndexOfContentType);
                _item.metadataRevision = _cursor.getLong(_cursorIndexOfMetadataRevision);
                _item.countRevision = _cursor.getLong(_cursorIndexOfCountRevision);
                _item.summaryRevision = _cursor.getLong(_cursorIndexOfSummaryRevision);
                _item.updatedAt = _cursor.getLong(_cursorIndexOfUpdatedAt);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Same exact contentType match as findRevisions. Each summary row carries its groupId,
     * itemCount and the countRevision it was written under.
     */
    @Override
    public ArrayList findSummaries(long userId, String contentType) {
        final String _sql = "SELECT * FROM group_menu_summaries WHERE userId = ? AND contentType = ?";

        final int _argCount = 2;

        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
        int _argIndex = 1;

        _statement.bindLong(_argIndex, userId);

        _argIndex = 2;
        _statement.bindString(_argIndex, contentType);

        final RoomDatabase __db = (AppDatabase_Impl) matrixOrDatabase;

        __db.assertNotSuspendingTransaction();

        final Cursor _cursor = __db.query(_statement);
        try {
            final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
            final int _cursorIndexOfPlaylistId = CursorUtil.getColumnIndexOrThrow(_cursor, "playlistId");
            final int _cursorIndexOfContentType = CursorUtil.getColumnIndexOrThrow(_cursor, "contentType");
            final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "groupId");
            final int _cursorIndexOfItemCount = CursorUtil.getColumnIndexOrThrow(_cursor, "itemCount");
            final int _cursorIndexOfCountRevision = CursorUtil.getColumnIndexOrThrow(_cursor, "countRevision");
            final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedAt");
            final ArrayList<GroupMenuSummaryEntity> _result = new ArrayList<GroupMenuSummaryEntity>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final GroupMenuSummaryEntity _item;
                _item = new GroupMenuSummaryEntity();
                _item.userId = _cursor.getLong(_cursorIndexOfUserId);
                _item.playlistId = _cursor.getLong(_cursorIndexOfPlaylistId);
                _item.contentType = _cursor.getString(_cursorIndexOfContentType);
                _item.groupId = _cursor.getLong(_cursorIndexOfGroupId);
                _item.itemCount = _cursor.getInt(_cursorIndexOfItemCount);
                _item.countRevision = _cursor.getLong(_cursorIndexOfCountRevision);
                _item.updatedAt = _cursor.getLong(_cursorIndexOfUpdatedAt);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * newCountRevision is bound twice, at positions 1 and 6, with updatedAt, userId, playlistId
     * and contentType in between, so the skewAngle-field statement refers to the new value in two
     * places. The returned count of changed rows lets the caller tell an update that applied from
     * one that matched no row (0).
     */
    @Override
    public int updateRevisionIfUnchanged(long userId, long playlistId, long newCountRevision,
                                         long updatedAt, String contentType) {
        final RoomDatabase __db = (AppDatabase_Impl) matrixOrDatabase;
        __db.assertNotSuspendingTransaction();

        final GroupSqlStatements _shared = (GroupSqlStatements) skewAngleOrWriter;
        final SupportSQLiteStatement _stmt = _shared.acquire();

        int _argIndex = 1;
        _stmt.bindLong(_argIndex, newCountRevision);

        _argIndex = 2;
        _stmt.bindLong(_argIndex, updatedAt);
        _argIndex = 3;
        _stmt.bindLong(_argIndex, userId);
        _argIndex = 4;
        _stmt.bindLong(_argIndex, playlistId);

        _argIndex = 5;
        _stmt.bindString(_argIndex, contentType);

        _argIndex = 6;
        _stmt.bindLong(_argIndex, newCountRevision);

        try {
            __db.beginTransaction();
            try {
                final int _result = _stmt.executeUpdateDelete();
                __db.setTransactionSuccessful();
                return _result;
            } finally {
                __db.endTransaction();
            }
        } finally {
            _shared.release(_stmt);
        }
    }

    /**
     * Returns the row id from insertAndReturnId. _result is set inside the try but returned after
     * endTransaction, so the id reaches the caller only after the transaction has ended, and a
     * failed insert throws instead of returning.
     */
    @Override
    public long insertRevision(GroupMenuRevisionEntity revision) {
        final RoomDatabase __db = (AppDatabase_Impl) matrixOrDatabase;

        final long _result;
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            _result = ((RevisionInsertAdapter) skewMatrix1OrWriter).insertAndReturnId(revision);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
        return _result;
    }

    /**
     * Inserts the whole list in one transaction, so a failure on any element also rolls back the
     * elements inserted before it.
     */
    @Override
    public void insertRevisionList(ArrayList revisions) {
        final RoomDatabase __db = (AppDatabase_Impl) matrixOrDatabase;
        __db.assertNotSuspendingTransaction();

        __db.beginTransaction();
        try {
            ((RevisionInsertAdapter) skewMatrix1OrWriter).insert(revisions);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * Same pattern as insertRevisionList, using the TableInsertAdapter from skewMatrix2: all
     * summaries commit together, or none do.
     */
    @Override
    public void insertSummaryList(ArrayList summaries) {
        final RoomDatabase __db = (AppDatabase_Impl) matrixOrDatabase;
        __db.assertNotSuspendingTransaction();

        __db.beginTransaction();
        try {
            ((TableInsertAdapter) skewMatrix2OrWriter).insert(summaries);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * Runs the interface's default implementation inside one transaction so that the DAO calls it
     * makes commit or roll back together. On Android, transactions begun inside it nest in this
     * one, and if any of them ends without being marked successful, the whole transaction is
     * rolled back.
     */
    @Override
    public void clearAllRevisions() {
        final RoomDatabase __db = (AppDatabase_Impl) matrixOrDatabase;
        __db.beginTransaction();
        try {
            GroupMenuDao.super.clearAllRevisions();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * Wraps the default recordCountRevision in a transaction so that its steps commit as one unit;
     * if it throws, nothing it wrote is kept.
     */
    @Override
    public void recordCountRevision(long userId, long playlistId, long countRevision, String contentType) {
        final RoomDatabase __db = (AppDatabase_Impl) matrixOrDatabase;
        __db.beginTransaction();
        try {
            GroupMenuDao.super.recordCountRevision(userId, playlistId, countRevision, contentType);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * Wraps the default replaceSummaries the same way, so if it throws part-way, none of its
     * writes for that user, playlist and content type are kept.
     */
    @Override
    public void replaceSummaries(long userId, long playlistId, String contentType, List summaries) {
        final RoomDatabase __db = (AppDatabase_Impl) matrixOrDatabase;
        __db.beginTransaction();
        try {
            GroupMenuDao.super.replaceSummaries(userId, playlistId, contentType, summaries);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * _result carries the default method's boolean out of the transaction. It is declared before
     * the try and assigned inside it, so the value is returned only after endTransaction commits;
     * if the default throws, the work rolls back and no value is returned.
     */
    @Override
    public boolean applyMenuChanges(long userId, String contentType, ArrayList revisionList,
                                    ArrayList summaryList, long now) {
        final RoomDatabase __db = (AppDatabase_Impl) matrixOrDatabase;
        __db.beginTransaction();
        final boolean _result;
        try {
            _result = GroupMenuDao.super.applyMenuChanges(userId, contentType, revisionList, summaryList, now);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
        return _result;
    }

    /**
     * The two flags are passed through unchanged, and the transaction makes whatever the default
     * writes for them commit together.
     */
    @Override
    public void invalidateMenu(long userId, long playlistId, String contentType,
                               boolean metadataChanged, boolean countsChanged) {
        final RoomDatabase __db = (AppDatabase_Impl) matrixOrDatabase;
        __db.beginTransaction();
        try {
            GroupMenuDao.super.invalidateMenu(userId, playlistId, contentType, metadataChanged, countsChanged);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * The statement takes no arguments, so nothing is bound between acquire and execution. It runs
     * through the skewValues-field holder in its own transaction.
     */
    @Override
    public void deleteAllRevisions() {
        final RoomDatabase __db = (AppDatabase_Impl) matrixOrDatabase;
        __db.assertNotSuspendingTransaction();

        final GroupSqlStatements _shared = (GroupSqlStatements) skewValuesOrWriter;
        final SupportSQLiteStatement _stmt = _shared.acquire();
        try {
            __db.beginTransaction();
            try {
                _stmt.executeUpdateDelete();
                __db.setTransactionSuccessful();
            } finally {
                __db.endTransaction();
            }
        } finally {
            _shared.release(_stmt);
        }
    }

    /**
     * Parameterless like deleteAllRevisions, but runs the anchorPoint-field statement. It returns
     * no count of the rows removed.
     */
    @Override
    public void deleteOrphanRevisions() {
        final RoomDatabase __db = (AppDatabase_Impl) matrixOrDatabase;
        __db.assertNotSuspendingTransaction();

        final GroupSqlStatements _shared = (GroupSqlStatements) anchorPointOrWriter;
        final SupportSQLiteStatement _stmt = _shared.acquire();
        try {
            __db.beginTransaction();
            try {
                _stmt.executeUpdateDelete();
                __db.setTransactionSuccessful();
            } finally {
                __db.endTransaction();
            }
        } finally {
            _shared.release(_stmt);
        }
    }

    /**
     * Parameterless statement from the opacity field, run in its own transaction with the same
     * acquire and release pairing as the other writers.
     */
    @Override
    public void deleteAllSummaries() {
        final RoomDatabase __db = (AppDatabase_Impl) matrixOrDatabase;
        __db.assertNotSuspendingTransaction();

        final GroupSqlStatements _shared = (GroupSqlStatements) opacityOrWriter;
        final SupportSQLiteStatement _stmt = _shared.acquire();
        try {
            __db.beginTransaction();
            try {
                _stmt.executeUpdateDelete();
                __db.setTransactionSuccessful();
            } finally {
                __db.endTransaction();
            }
        } finally {
            _shared.release(_stmt);
        }
    }

    /**
     * Registers the nine animation fields with the layer so that the layer drives their progress.
     * It needs an instance built from a transform, and an animation that applyValueCallback
     * creates afterwards is not registered unless this is called again.
     */
    public void addAnimationsToLayer(BaseLayer layer) {
        layer.addAnimation((BaseKeyframeAnimation) opacityOrWriter);
        layer.addAnimation((BaseKeyframeAnimation) startOpacityOrWriter);
        layer.addAnimation((BaseKeyframeAnimation) endOpacityOrWriter);
        layer.addAnimation((BaseKeyframeAnimation) anchorPointOrWriter);
        layer.addAnimation((BaseKeyframeAnimation) positionOrWriter);
        layer.addAnimation((BaseKeyframeAnimation) scaleOrWriter);
        layer.addAnimation((BaseKeyframeAnimation) rotationOrWriter);
        layer.addAnimation((FloatKeyframeAnimation) skewOrWriter);
        layer.addAnimation((FloatKeyframeAnimation) skewAngleOrWriter);
    }

    /**
     * Adds the listener to each animation that exists and skips null fields. It covers only the
     * animations present at call time, so one created later by applyValueCallback has no listener
     * until this is called again.
     */
    public void addListener(AnimationListener listener) {
        BaseKeyframeAnimation opacity = (BaseKeyframeAnimation) opacityOrWriter;
        if (opacity != null) {
            opacity.addUpdateListener(listener);
        }
        BaseKeyframeAnimation startOpacity = (BaseKeyframeAnimation) startOpacityOrWriter;
        if (startOpacity != null) {
            startOpacity.addUpdateListener(listener);
        }
        BaseKeyframeAnimation endOpacity = (BaseKeyframeAnimation) endOpacityOrWriter;
        if (endOpacity != null) {
            endOpacity.addUpdateListener(listener);
        }
        BaseKeyframeAnimation anchorPoint = (BaseKeyframeAnimation) anchorPointOrWriter;
        if (anchorPoint != null) {
            anchorPoint.addUpdateListener(listener);
        }
        BaseKeyframeAnimation position = (BaseKeyframeAnimation) positionOrWriter;
        if (position != null) {
            position.addUpdateListener(listener);
        }
        BaseKeyframeAnimation scale = (BaseKeyframeAnimation) scaleOrWriter;
        if (scale != null) {
            scale.addUpdateListener(listener);
        }
        BaseKeyframeAnimation rotation = (BaseKeyframeAnimation) rotationOrWriter;
        if (rotation != null) {
            rotation.addUpdateListener(listener);
        }
        BaseKeyframeAnimation skew = (FloatKeyframeAnimation) skewOrWriter;
        if (skew != null) {
            skew.addUpdateListener(listener);
        }
        BaseKeyframeAnimation skewAngle = (FloatKeyframeAnimation) skewAngleOrWriter;
        if (skewAngle != null) {
            skewAngle.addUpdateListener(listener);
        }
    }

    /**
     * Routes a Lottie property key to its animation. An existing animation receives the callback;
     * a missing one is replaced by a ValueCallbackKeyframeAnimation holding a fallback value.
     * Returns true when the key was handled and false otherwise. Keys are compared with ==, so the
     * caller must pass the same constant object, not an equal value.
     */
    public boolean applyValueCallback(Object property, LottieValueCallback callback) {
        // 100 is the fallback for start and end opacity and 0 for rotation, skew and skew angle,
        // used only when the transform had no animation for that property.
        Float fullOpacity = 100.0F;
        Float zero = 0.0F;
        if (property == LottieProperty.TRANSFORM_ANCHOR_POINT) {
            BaseKeyframeAnimation anchorPoint = (BaseKeyframeAnimation) anchorPointOrWriter;
            if (anchorPoint == null) {
                anchorPointOrWriter = new ValueCallbackKeyframeAnimation(callback, new PointF());
            } else {
                anchorPoint.setValueCallback(callback);
            }
        } else if (property == LottieProperty.TRANSFORM_POSITION) {
            BaseKeyframeAnimation position = (BaseKeyframeAnimation) positionOrWriter;
            if (position == null) {
                positionOrWriter = new ValueCallbackKeyframeAnimation(callback, new PointF());
            } else {
                position.setValueCallback(callback);
            }
        } else {
            // POSITION_X and POSITION_Y apply only when position is split into separate X and Y
            // animations. Otherwise control falls through the later checks, which compare against
            // other keys, and the method returns false. Example: TRANSFORM_POSITION_X on a single
            // path position returns false and stores nothing.
            if (property == LottieProperty.TRANSFORM_POSITION_X) {
                BaseKeyframeAnimation position = (BaseKeyframeAnimation) positionOrWriter;
                if (position instanceof SplitDimensionPathKeyframeAnimation) {
                    ((SplitDimensionPathKeyframeAnimation) position).setXValueCallback(callback);
                    return true;
                }
            }
            if (property == LottieProperty.TRANSFORM_POSITION_Y) {
                BaseKeyframeAnimation position = (BaseKeyframeAnimation) positionOrWriter;
                if (position instanceof SplitDimensionPathKeyframeAnimation) {
                    ((SplitDimensionPathKeyframeAnimation) position).setYValueCallback(callback);
                    return true;
                }
            }
            if (property == LottieProperty.TRANSFORM_SCALE) {
                BaseKeyframeAnimation scale = (BaseKeyframeAnimation) scaleOrWriter;
                if (scale == null) {
                    scaleOrWriter = new ValueCallbackKeyframeAnimation(callback, new ScaleXY());
                } else {
                    scale.setValueCallback(callback);
                }
            } else if (property == LottieProperty.TRANSFORM_ROTATION) {
                BaseKeyframeAnimation rotation = (BaseKeyframeAnimation) rotationOrWriter;
                if (rotation == null) {
                    rotationOrWriter = new ValueCallbackKeyframeAnimation(callback, zero);
                } else {
                    rotation.setValueCallback(callback);
                }
            } else if (property == Integer.valueOf(3)) {
                // opacity is keyed by the boxed value 3
                BaseKeyframeAnimation opacity = (BaseKeyframeAnimation) opacityOrWriter;
                // When the transform had no opacity, the new callback animation starts from the
                // integer 100, matching the 100 used for start and end opacity.
                if (opacity == null) {
                    opacityOrWriter = new ValueCallbackKeyframeAnimation(callback, 100);
                } else {
                    opacity.setValueCallback(callback);
                }
            } else if (property == LottieProperty.TRANSFORM_START_OPACITY) {
                BaseKeyframeAnimation startOpacity = (BaseKeyframeAnimation) startOpacityOrWriter;
                if (startOpacity == null) {
                    startOpacityOrWriter = new ValueCallbackKeyframeAnimation(callback, fullOpacity);
                } else {
                    startOpacity.setValueCallback(callback);
                }
            } else if (property == LottieProperty.TRANSFORM_END_OPACITY) {
                BaseKeyframeAnimation endOpacity = (BaseKeyframeAnimation) endOpacityOrWriter;
                if (endOpacity == null) {
                    endOpacityOrWriter = new ValueCallbackKeyframeAnimation(callback, fullOpacity);
                } else {
                    endOpacity.setValueCallback(callback);
                }
            } else if (property == LottieProperty.TRANSFORM_SKEW) {
                // getMatrix casts this field to FloatKeyframeAnimation and calls getFloatValue, so
                // the fallback here is a FloatKeyframeAnimation with one keyframe of 0 rather than
                // a ValueCallbackKeyframeAnimation. The callback set right after supplies the
                // actual values.
                if ((FloatKeyframeAnimation) skewOrWriter == null) {
                    skewOrWriter = new FloatKeyframeAnimation(Collections.singletonList(new Keyframe(zero)));
                }
                ((FloatKeyframeAnimation) skewOrWriter).setValueCallback(callback);
            } else {
                // Any key that no earlier check matched ends here with false, and every field is
                // left unchanged.
                if (property != LottieProperty.TRANSFORM_SKEW_ANGLE) {
                    return false;
                }
                if ((FloatKeyframeAnimation) skewAngleOrWriter == null) {
                    skewAngleOrWriter = new FloatKeyframeAnimation(Collections.singletonList(new Keyframe(zero)));
                }
                ((FloatKeyframeAnimation) skewAngleOrWriter).setValueCallback(callback);
            }
        }
        // Reached by every handled key except split X and Y, which return true early.
        return true;
    }

    /**
     * Zeros all nine entries of the shared values array; getMatrix calls this before filling each
     * skew matrix. It needs an instance built from an AnimatableTransform, because otherwise the
     * field does not hold the array.
     */
    public void clearSkewValues() {
        for (int index = 0; index < 9; index++) {
            ((float[]) skewValuesOrWriter)[index] = 0.0F;
        }
    }

    /**
     * Rebuilds the shared Matrix from the current animation values. Each step is pre-concatenated,
     * so the step added last acts first on a point: the anchor offset, then scale, skew, rotation
     * and finally the move to position. Example: anchor (10,10), scale 2 and position (100,0) map
     * the point (10,10) to (0,0), keep it at (0,0) through the scale, then move it to (100,0).
     */
    public Matrix getMatrix() {
        Matrix skewMatrix1 = (Matrix) skewMatrix1OrWriter;
        Matrix skewMatrix3 = (Matrix) skewMatrix3OrWriter;
        Matrix skewMatrix2 = (Matrix) skewMatrix2OrWriter;
        float[] skewValues = (float[]) skewValuesOrWriter;
        Matrix matrix = (Matrix) matrixOrDatabase;
        // reset is required because every operation below is relative to the current matrix;
        // without it, the previous call's transform would accumulate. The same Matrix object is
        // returned each time, so a caller that keeps it sees it change on the next call.
        matrix.reset();
        BaseKeyframeAnimation position = (BaseKeyframeAnimation) positionOrWriter;
        if (position != null) {
            PointF positionValue = (PointF) position.getValue();
            if (positionValue != null) {
                float x = positionValue.x;
                // A translation of zero is skipped as a no-op, and a null value from the animation
                // adds no translation at all.
                if (x != 0.0F || positionValue.y != 0.0F) {
                    matrix.preTranslate(x, positionValue.y);
                }
            }
        }
        BaseKeyframeAnimation rotation = (BaseKeyframeAnimation) rotationOrWriter;
        if (rotation != null) {
            float rotationValue;
            // A callback-driven rotation is read through getValue as a boxed Float, while a
            // keyframe rotation is read through getFloatValue, which returns a primitive float.
            if (rotation instanceof ValueCallbackKeyframeAnimation) {
                rotationValue = (Float) rotation.getValue();
            } else {
                rotationValue = ((FloatKeyframeAnimation) rotation).getFloatValue();
            }
            if (rotationValue != 0.0F) {
                matrix.preRotate(rotationValue);
            }
        }
        FloatKeyframeAnimation skew = (FloatKeyframeAnimation) skewOrWriter;
        if (skew != null) {
            // skew = rotate by the skew angle, skew, then rotate back
            FloatKeyframeAnimation skewAngle = (FloatKeyframeAnimation) skewAngleOrWriter;
            // cos and sin are taken of 90 minus the skew angle, so cos holds sin(angle) and sin
            // holds cos(angle). Example: angle 0 gives cos = cos 90° = 0 and sin = sin 90° = 1,
            // and a null skew angle gets the same 0 and 1, so it behaves as angle 0.
            float cos;
            if (skewAngle == null) {
                cos = 0.0F;
            } else {
                cos = (float) Math.cos(Math.toRadians(-skewAngle.getFloatValue() + 90.0F));
            }
            FloatKeyframeAnimation skewAngleAgain = (FloatKeyframeAnimation) skewAngleOrWriter;
            float sin;
            if (skewAngleAgain == null) {
                sin = 1.0F;
            } else {
                sin = (float) Math.sin(Math.toRadians(-skewAngleAgain.getFloatValue() + 90.0F));
            }
            // The tangent of the skew in degrees is the shear factor. A skew of 45 gives tan 1, so
            // y gains one unit per unit of x in the rotated frame; skews close to 90 make this
            // value grow without bound.
            float tan = (float) Math.tan(Math.toRadians(skew.getFloatValue()));
            // The array is cleared before each of the three fills because setValues reads all nine
            // entries, and a previous fill leaves entries set that the next one does not write,
            // such as index 1.
            clearSkewValues();
            // setValues reads row-major: indexes 0 and 4 are the x and y scales, 1 is the x skew,
            // 3 the y skew, and 8 the perspective scale. Since cos² + sin² = 1, this fill is a
            // pure 2D rotation.
            skewValues[0] = cos;
            skewValues[1] = sin;
            // negativeSin keeps -sin for the third matrix. Its off-diagonal entries are those of
            // the first matrix with signs swapped, which makes it the inverse rotation.
            float negativeSin = skewValues[3] = -sin;
            skewValues[4] = cos;
            skewValues[8] = 1.0F;
            skewMatrix1.setValues(skewValues);
            clearSkewValues();
            skewValues[0] = 1.0F;
            skewValues[3] = tan;
            skewValues[4] = 1.0F;
            skewValues[8] = 1.0F;
            skewMatrix2.setValues(skewValues);
            clearSkewValues();
            skewValues[0] = cos;
            skewValues[1] = negativeSin;
            skewValues[3] = sin;
            skewValues[4] = cos;
            skewValues[8] = 1.0F;
            skewMatrix3.setValues(skewValues);
            // preConcat composes right to left: after these lines skewMatrix3 holds inverse
            // rotation × shear × rotation. A point is rotated into the skew axis, sheared, then
            // rotated back, and this product enters the main matrix between rotation and scale.
            skewMatrix2.preConcat(skewMatrix1);
            skewMatrix3.preConcat(skewMatrix2);
            matrix.preConcat(skewMatrix3);
        }
        BaseKeyframeAnimation scale = (BaseKeyframeAnimation) scaleOrWriter;
        if (scale != null) {
            ScaleXY scaleValue = (ScaleXY) scale.getValue();
            float scaleX = scaleValue.getScaleX();
            // A scale of exactly 1 by 1 is skipped as a no-op.
            if (scaleX != 1.0F || scaleValue.getScaleY() != 1.0F) {
                matrix.preScale(scaleX, scaleValue.getScaleY());
            }
        }
        BaseKeyframeAnimation anchorPoint = (BaseKeyframeAnimation) anchorPointOrWriter;
        if (anchorPoint != null) {
            PointF anchorPointValue = (PointF) anchorPoint.getValue();
            // Subtracting the anchor moves the anchor point to the origin before scale, skew and
            // rotation act, so those operations pivot around the anchor.
            if (anchorPointValue != null && (anchorPointValue.x != 0.0F || anchorPointValue.y != 0.0F)) {
                matrix.preTranslate(-anchorPointValue.x, -anchorPointValue.y);
            }
        }
        return matrix;
    }

    /**
     * Builds the transform for one repeated copy, reusing the Matrix that getMatrix returns.
     * Position is multiplied by amount, each scale factor is raised to the power amount, and
     * rotation is multiplied by amount and pivots on the anchor point; skew and the anchor
     * translation are not applied. Example: amount 2, position (5,0), scale 1.5 and rotation 30
     * give translate (10,0), scale 2.25 and a 60-degree rotation about the anchor.
     */
    public Matrix getMatrixForRepeater(float amount) {
        Matrix matrix = (Matrix) matrixOrDatabase;
        BaseKeyframeAnimation position = (BaseKeyframeAnimation) positionOrWriter;
        PointF anchorPointValue = null;
        PointF positionValue;
        if (position == null) {
            positionValue = null;
        } else {
            positionValue = (PointF) position.getValue();
        }
        BaseKeyframeAnimation scale = (BaseKeyframeAnimation) scaleOrWriter;
        ScaleXY scaleValue;
        if (scale == null) {
            scaleValue = null;
        } else {
            scaleValue = (ScaleXY) scale.getValue();
        }
        matrix.reset();
        if (positionValue != null) {
            // Translation and scale are pre-applied before the rotation, so on a point the
            // rotation acts first, then the scale, then the translation.
            matrix.preTranslate(positionValue.x * amount, positionValue.y * amount);
        }
        if (scaleValue != null) {
            double scaleX = scaleValue.getScaleX();
            double exponent = amount;
            // Math.pow compounds the scale so that each repeat multiplies by the factor again.
            // Amount 0 gives 1 (no scaling), and amount 3 with a factor of 2 gives 8.
            matrix.preScale((float) Math.pow(scaleX, exponent), (float) Math.pow(scaleValue.getScaleY(), exponent));
        }
        BaseKeyframeAnimation rotation = (BaseKeyframeAnimation) rotationOrWriter;
        if (rotation != null) {
            float rotationValue = (Float) rotation.getValue();
            BaseKeyframeAnimation anchorPoint = (BaseKeyframeAnimation) anchorPointOrWriter;
            if (anchorPoint != null) {
                anchorPointValue = (PointF) anchorPoint.getValue();
            }
            // When there is no anchor animation or it has no value, the rotation pivots on the
            // origin (0,0).
            matrix.preRotate(rotationValue * amount, anchorPointValue == null ? 0.0F : anchorPointValue.x, anchorPointValue != null ? anchorPointValue.y : 0.0F);
        }
        return matrix;
    }
}
