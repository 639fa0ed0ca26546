package com.bumptech.glide;

/**
 * Glide's list preloader as the app builds it for ScrollDispatcher's Glide constructor: the
 * request manager, model provider and size provider go to the public ListPreloader. The build
 * folded the app's preload count into this class, so it is not in the sources; MAX_PRELOAD stands
 * for it (nothing in the tree builds this preloader yet).
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public final class AppListPreloader extends ListPreloader {
    public static final int MAX_PRELOAD = 10;

    public AppListPreloader(RequestManager requestManager, ListPreloader.PreloadModelProvider modelProvider,
               ListPreloader.PreloadSizeProvider sizeProvider) {
        super(requestManager, modelProvider, sizeProvider, MAX_PRELOAD);
    }
}
