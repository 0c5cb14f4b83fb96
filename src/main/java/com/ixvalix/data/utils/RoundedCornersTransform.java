/*
 * A Glide bitmap transformation whose identity is only its radius. equals, hashCode and the disk
 * cache key all depend on the class ID and mRadius, so Glide reuses cached results across
 * instances that have the same radius.
 */
package com.ixvalix.data.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * Rounds a loaded image's corners by the given radius in pixels; 0 or less leaves it square.
 */
public class RoundedCornersTransform extends BitmapTransformation {
    private static final String ID = "com.ixvalix.data.utils.RoundedCornersTransform";
    private final int mRadius;

    public RoundedCornersTransform(Context context, int radius) {
        mRadius = radius;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        if (mRadius <= 0) {
            return toTransform;
        }
        return TransformationUtils.roundedCorners(pool, toTransform, mRadius);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof RoundedCornersTransform && ((RoundedCornersTransform) o).mRadius == mRadius;
    }

    @Override
    public int hashCode() {
        // For example, radius 8 gives ID.hashCode() * 31 + 8. Equal radii give equal hashes, as
        // equals needs.
        return ID.hashCode() * 31 + mRadius;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(ID.getBytes(Charset.forName("UTF-8")));
        // The radius is written as 4 big-endian bytes after the ID, so radius 8 adds 00 00 00 08
        // and different radii produce different keys.
        messageDigest.update(ByteBuffer.allocate(4).putInt(mRadius).array());
    }
}
