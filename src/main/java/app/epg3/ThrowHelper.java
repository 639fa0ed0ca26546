/*
 * Serves two roles. One is a set of static helpers that build a message with StringBuilder and
 * throw a specific exception. The other is one object that implements many single-method callback
 * interfaces, with kind choosing the branch in matches() and get(). The checked
 * GeneralSecurityException, IOException and SyncApiException are thrown from methods without a
 * throws clause by passing them through the generic rethrow helper.
 */
package app.epg3;

import android.text.TextUtils;
import android.view.animation.DecelerateInterpolator;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.shape.AbsoluteCornerSize;
import com.google.android.material.shape.ClampedCornerSize;
import com.google.android.material.shape.CornerSize;
import com.google.android.material.shape.ShapeAppearanceModel;
import com.albevo.wave_iptv.ChaineTVEntity;
import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.M3ULoadingActivity;
import com.albevo.wave_iptv.SerieEntity;
import com.albevo.wave_iptv.VideoPlayerActivity;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.LinkedHashSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

import app.cache2.ValueResolver;
import app.core.DatabaseRestoreUtils;
import app.dao.SyncApiException;
import app.framerate.RefreshRateFilter;
import io.reactivex.functions.Action;
import app.func.TwoArgFunction;
import io.reactivex.functions.Consumer;
import app.ratings.FilmMetadata;
import app.ratings.SerieMetadata;
import androidx.sqlite.db.SupportSQLiteDatabase;

/**
 * One object stands in for many single-method callbacks; the kind field chooses the branch in matches()
 * and get().
 */
public final class ThrowHelper implements TwoArgFunction, Action, Consumer, ValueResolver, 
                                   OnSuccessListener, OnFailureListener, 
                                   RefreshRateFilter, ShapeAppearanceModel.CornerSizeUnaryOperator, q8.ObjectPredicate, DatabaseReopenCheck {
    
    public final int kind;

    public ThrowHelper(VideoPlayerActivity activity) {
        // The activity argument is not kept. Kind 8 reaches the default branches of matches() and
        // get(), the FilmMetadata and FilmEntity paths.
        this.kind = 8;
    }

    public ThrowHelper(int kind) {
        this.kind = kind;
    }

    public static void throwIllegalState(int number, String prefix) {
        // The number is appended after the prefix. For example, throwIllegalState(3, "index ")
        // gives the message "index 3".
        throw new IllegalStateException(new StringBuilder(prefix).append(number).toString());
    }

    public static void throwIllegalArgument(int suffixChar, String message, Object value1, Object value2, Object value3) {
        // The three values are appended in order. The int is then cast to char and appended last,
        // so passing ']' closes a bracket opened earlier in the message.
        throw new IllegalArgumentException(new StringBuilder(message).append(value1).append(value2).append(value3).append((char) suffixChar).toString());
    }

    public static void throwFileNotFound(Object value, String message) throws FileNotFoundException {
        throw new FileNotFoundException(new StringBuilder(message).append(value).toString());
    }

    public static void throwGeneralSecurity(String message) {
        try {
            throw new GeneralSecurityException(message);
        } catch (Throwable t) {
            // Throwing and catching right away lets rethrow carry the checked exception out of a
            // method that declares none. The caller sees the GeneralSecurityException itself, not
            // a wrapper.
            throw rethrow(t);
        }
    }

    public static void throwIllegalStateWithInts(String message, int first, int second, Object value) {
        // The order is message, first, value, then second, so value sits between the two ints.
        throw new IllegalStateException(new StringBuilder(message).append(first).append(value).append(second).toString());
    }

    public static void throwPathException(String message, Object value, Object path) {
        // The message ends with " at path " and the path. For example, ("Expected a string but was
        // ", "NUMBER", "$.id") reads "Expected a string but was NUMBER at path $.id".
        throw new com.google.gson.JsonSyntaxException(new StringBuilder(message).append(value).append((Object) " at path ").append(path).toString());
    }

    public static void throwIllegalStateMulti(String message, Object value1, Object value2, Object value3, Object value4) {
        throw new IllegalStateException(new StringBuilder(message).append(value1).append(value2).append(value3).append(value4).toString());
    }

    /** Reports a caught error that the caller swallows (InfoLoader's fetches): its stack trace goes to the log. */
    public static void report(Throwable error) {
        error.printStackTrace();
    }

    public static void throwRuntime(Throwable error) {
        // The cause is wrapped, not rethrown, so callers catching the original type will not see
        // it directly.
        throw new RuntimeException(error);
    }

    public static void throwIO(Object baseMessage, String message) {
        try {
            throw new IOException(new StringBuilder(message).append(baseMessage).toString());
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    public static void throwFailure(String message) {
        try {
            throw new SyncApiException(message);
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    public static void throwIllegalArgumentPair(String message, Object value1, Object value2) {
        throw new IllegalArgumentException(new StringBuilder(message).append(value1).append(value2).toString());
    }

    public static void throwIllegalArgumentQuoted(Object originalMessage, String message) {
        // A closing double quote is appended after the value.
        throw new IllegalArgumentException(new StringBuilder(message).append(originalMessage).append('"').toString());
    }

    public static void throwIllegalStatePair(Object baseMessage, String message) {
        throw new IllegalStateException(new StringBuilder(message).append(baseMessage).toString());
    }

    public static void throwIllegalStateSimple(Object baseMessage, String message) {
        throw new IllegalStateException(new StringBuilder(message).append(baseMessage).toString());
    }

    /**
     * An AbsoluteCornerSize becomes a ClampedCornerSize of the same size. Any other input is returned
     * unchanged.
     */
    @Override
    public CornerSize apply(CornerSize input) {
        if (input instanceof AbsoluteCornerSize) {
            AbsoluteCornerSize absolute = (AbsoluteCornerSize) input;
            return ClampedCornerSize.createFromCornerSize(absolute);
        } else {
            return input;
        }
    }

    @Override
    public void accept(Object object) {
        Throwable error = (Throwable) object;
        Pattern pattern = M3ULoadingActivity.HTTP_CODE_PATTERN;
    }

    @Override
    public Object apply(Object t, Object v) {
        ConcurrentHashMap first = (ConcurrentHashMap) t;
        ConcurrentHashMap second = (ConcurrentHashMap) v;
        DecelerateInterpolator interpolator = FilmsActivity.DECELERATE_INTERPOLATOR;
        return Boolean.TRUE;
    }

    @Override
    public boolean matches(Object o) {
        // Kind 14 checks a SerieMetadata, and any other kind a FilmMetadata. The item matches when
        // at least one of backdropUrl, logoUrl or overview is non-empty. TextUtils.isEmpty treats
        // both null and "" as empty.
        switch(this.kind) {
            case 14:
                SerieMetadata serieMetadata = (SerieMetadata) o;
                return !TextUtils.isEmpty(serieMetadata.backdropUrl) || !TextUtils.isEmpty(serieMetadata.logoUrl) || !TextUtils.isEmpty(serieMetadata.overview);
            default:
                FilmMetadata filmMetadata = (FilmMetadata) o;
                return !TextUtils.isEmpty(filmMetadata.backdropUrl) || !TextUtils.isEmpty(filmMetadata.logoUrl) || !TextUtils.isEmpty(filmMetadata.overview);
        }
    }

    @Override
    public float filterRate(float x) {
        // The rate mapping is fully delegated to VideoPlayerActivity.mapValue.
        return VideoPlayerActivity.mapValue(x);
    }

    @Override
    public void onResult(SupportSQLiteDatabase database) {
        LinkedHashSet preservedTables = DatabaseRestoreUtils.preservedTables;
    }

    @Override
    public Object get(Object o) {
        int key;
        // The key is an int field chosen by kind. Kind 3 uses a channel id, kind 6 a series
        // providerId, and every other kind a film's type. Passing an item of the wrong class
        // throws ClassCastException.
        switch(this.kind) {
            case 3:
                ChaineTVEntity channel = (ChaineTVEntity) o;
                key = channel.id;
                break;
            case 6:
                SerieEntity serie = (SerieEntity) o;
                key = serie.providerId;
                break;
            default:
                FilmEntity film = (FilmEntity) o;
                key = film.type;
                break;
        }

        // The int key is autoboxed to an Integer.
        return key;
    }

    @Override
    public void onFailure(Exception exception) {
    }

    @Override
    public void onSuccess(Object object) {
        Void result = (Void) object;
    }

    @Override
    public void run() {
        Pattern pattern = M3ULoadingActivity.HTTP_CODE_PATTERN;
    }

    /**
     * At each call site T is inferred as RuntimeException, so the compiler asks for no throws
     * clause. The erased cast does no runtime check, so the original checked exception propagates
     * unchanged. Callers write "throw rethrow(t)" so the compiler knows control ends there.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable error) throws T {
        throw (T) error;
    }
}
