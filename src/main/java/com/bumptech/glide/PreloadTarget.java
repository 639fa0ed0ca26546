package com.bumptech.glide;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.request.target.BaseTarget;
import com.bumptech.glide.request.target.SizeReadyCallback;
import com.bumptech.glide.request.transition.Transition;

/**
 * A target that a preload request loads into: it asks for the size it was given and keeps nothing
 * of the resource, which only needs to reach Glide's caches. A queue of them is reused.
 */
public final class PreloadTarget extends BaseTarget<Object> {
    public int photoWidth;
    public int photoHeight;

    @Override
    public void getSize(@NonNull SizeReadyCallback cb) {
        cb.onSizeReady(photoWidth, photoHeight);
    }

    @Override
    public void removeCallback(@NonNull SizeReadyCallback cb) {
    }

    @Override
    public void onResourceReady(@NonNull Object resource, @Nullable Transition<? super Object> transition) {
    }
}
