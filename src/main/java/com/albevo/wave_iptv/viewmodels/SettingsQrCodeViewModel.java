/*
 * Produces QR code bitmaps on one background thread and caches them by size and value. Each call
 * returns a new LiveData. A cache hit is delivered at once with setValue; otherwise a
 * BundledTaskRunnable is queued with the key, the value, the size and that LiveData.
 */
package com.albevo.wave_iptv.viewmodels;

import android.graphics.Bitmap;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import androidx.media3.exoplayer.drm.BundledTaskRunnable;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.cache2.WeightedCache;

public final class SettingsQrCodeViewModel extends ViewModel {
    /**
     * Capacity passed to WeightedCache: 3 * 1024 * 1024 = 3,145,728.
     */
    private static final int MAX_SIZE_CACHE = 3 * 1024 * 1024;
    public final ExecutorService executor;

    public volatile boolean disposed;
    public final WeightedCache bitmapCache;

    public SettingsQrCodeViewModel() {
        this.executor = Executors.newSingleThreadExecutor();
        this.bitmapCache = new WeightedCache(MAX_SIZE_CACHE, 7);
    }

    @Override
    public final void onCleared() {
        this.disposed = true;
        this.executor.shutdownNow();
        this.bitmapCache.evictAll();
    }

    public final MutableLiveData<Bitmap> loadQrCode(int size, String value) {
        // Example: size 256 with value "abc" gives the key "256:abc", so the same text at another
        // size is cached separately.
        String cacheKey = size + ":" + value;
        MutableLiveData<Bitmap> result = new MutableLiveData<>();
        Bitmap cachedBitmap = (Bitmap) this.bitmapCache.get(cacheKey);
        if (cachedBitmap != null) {
            result.setValue(cachedBitmap);
            return result;
        }
        // After onCleared no task is queued, because execute on an executor that has been shut
        // down would throw. The caller gets a LiveData that stays empty.
        if (this.disposed) {
            return result;
        }
        this.executor.execute(new BundledTaskRunnable(this,cacheKey, value, size, result, 10));
        return result;
    }
}
