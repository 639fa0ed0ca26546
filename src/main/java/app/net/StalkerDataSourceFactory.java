package app.net;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.media3.datasource.DataSource;

import app.content.PlaylistData;
import app.filter.ConfirmDialogListener;

import java.util.concurrent.ConcurrentHashMap;

/** Фабрика {@link StalkerDataSource}; хранит общие для всех источников кэши портала. */
public final class StalkerDataSourceFactory implements DataSource.Factory {
    /** Индекс последнего рабочего кандидата по ключу ссылки. */
    public static final ConcurrentHashMap<Long, Integer> preferredIndexByKey = new ConcurrentHashMap<>();

    public final Context context;
    public final ServerFailoverDataSourceFactory portalFactory;
    /**
     * This is volatile because sources write it during open and others read it without a lock.
     */
    public volatile ConfirmDialogListener sessionCache;

    /** Последний результат разрешения ссылки (действителен 90 с). */
    public PlaylistData linkCache;

    public StalkerDataSourceFactory(Context context, ServerFailoverDataSourceFactory portalFactory) {
        // The application context is kept so the factory does not hold a shorter-lived context.
        Context app = context.getApplicationContext();
        this.context = app != null ? app : context;
        this.portalFactory = portalFactory;
    }

    @NonNull
    @Override
    public DataSource createDataSource() {
        return new StalkerDataSource(this, context, portalFactory);
    }

}
