/*
 * Glide transformation that cuts a circular picture from the source through
 * TransformationUtils.circleCrop, sized for the requested output. It holds no settings, so every
 * instance is equal, and equality, hashCode and the disk cache key all come from the class name
 * alone. Glide can therefore share cached results between instances.
 */
package com.talletia.ai.speak.common.view;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.security.MessageDigest;

/**
 * Glide transformation that crops a cover picture to a circle (the record on the player and on
 * the content page's play bar).
 */
public class GlideCircleTransform extends BitmapTransformation {
    /**
     * Built once from the class name and fed to every disk cache key.
     */
    private static final byte[] KEY = GlideCircleTransform.class.getName().getBytes();

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        return TransformationUtils.circleCrop(pool, toTransform, outWidth, outHeight);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof GlideCircleTransform;
    }

    @Override
    public int hashCode() {
        return GlideCircleTransform.class.getName().hashCode();
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(KEY);
    }
}
