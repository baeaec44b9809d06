/*
 * A Glide bitmap transformation that blurs by running one box-blur routine twice: the first pass
 * blurs rows and writes them transposed, so the second pass, given swapped dimensions, blurs the
 * original columns and transposes the image back upright. The result always has the source size
 * and ARGB_8888 config, taken from the bitmap pool, whatever outWidth and outHeight ask for.
 * equals, hashCode and the disk cache key all depend on the radius alone, so Glide treats two
 * instances with the same radius as one transformation.
 */
package com.melvalia.emoji.themes.transformation;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.security.MessageDigest;

/**
 * Blurs the bitmap with a box blur of the given radius, across and then down.
 */
public class BlurTransformation extends BitmapTransformation {
    private static final String ID = "com.melvalia.emoji.themes.transformation.BlurTransformation";

    private final int radius;

    public BlurTransformation(Context context, int radius) {
        this.radius = radius;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        int width = toTransform.getWidth();
        int height = toTransform.getHeight();
        int[] pixels = new int[width * height];
        int[] turned = new int[width * height];
        toTransform.getPixels(pixels, 0, width, 0, 0, width, height);
        blurRows(pixels, turned, width, height);
        // The dimensions are swapped because turned holds height rows of width pixels each.
        blurRows(turned, pixels, height, width);
        Bitmap result = pool.get(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }

    /**
     * Averages each pixel with its radius neighbours in the row, edges repeated, and writes the rows
     * of src as the columns of dst, so a second call blurs the other way and turns the image back.
     */
    private void blurRows(int[] src, int[] dst, int width, int height) {
        // A window of 2 * radius + 1 pixels: radius 2 averages five.
        int window = 2 * radius + 1;
        for (int y = 0; y < height; y++) {
            int row = y * width;
            int[] sums = new int[4];
            // Primes the running sums with the window around x = 0; indices past an edge are
            // clamped, so the edge pixel counts more than once.
            for (int i = -radius; i <= radius; i++) {
                add(sums, src[row + clamp(i, width)], 1);
            }
            for (int x = 0; x < width; x++) {
                // Each channel average is truncated by integer division. Worked, radius 2, ten
                // black then ten white pixels: x = 8 averages pixels 6 to 10, four black and one
                // white, so 255 / 5 = 51.
                dst[x * height + y] = (sums[0] / window) << 24 | (sums[1] / window) << 16
                        | (sums[2] / window) << 8 | sums[3] / window;
                // Slides the window one step by dropping the pixel at x - radius and adding the
                // one at x + radius + 1, so each pixel costs the same work whatever the radius.
                add(sums, src[row + clamp(x - radius, width)], -1);
                add(sums, src[row + clamp(x + radius + 1, width)], 1);
            }
        }
    }

    private static void add(int[] sums, int color, int sign) {
        for (int c = 0; c < 4; c++) {
            // Index c runs over alpha, red, green and blue, taking each 8-bit channel from the
            // packed ARGB int.
            sums[c] += sign * (color >>> (24 - 8 * c) & 0xff);
        }
    }

    private static int clamp(int index, int size) {
        return Math.max(0, Math.min(size - 1, index));
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        messageDigest.update((ID + radius).getBytes(CHARSET));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BlurTransformation && ((BlurTransformation) o).radius == radius;
    }

    @Override
    public int hashCode() {
        return ID.hashCode() + radius;
    }
}
