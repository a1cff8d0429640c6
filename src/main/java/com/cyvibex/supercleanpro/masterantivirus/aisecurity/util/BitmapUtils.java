/*
 * Converts between encoded image bytes, Drawables and Bitmaps. drawableToByteArray renders a
 * drawable into a fixed 200x200 ARGB bitmap through drawableToBitmap and encodes it as PNG. The
 * decode helpers turn such bytes back into a Bitmap or a Drawable; byte2Bitmap decodes at a
 * quarter of each dimension.
 */
package com.cyvibex.supercleanpro.masterantivirus.aisecurity.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.ref.SoftReference;

public class BitmapUtils {

    /**
     * An inSampleSize of 4 keeps every fourth pixel in each direction, so a 200x200 PNG decodes to
     * 50x50. Returns null when the bytes cannot be decoded or when reading them throws.
     */
    public static Bitmap byte2Bitmap(byte[] icon) {
        Bitmap b = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 4;
            ByteArrayInputStream bais = new ByteArrayInputStream(icon);
            SoftReference<Bitmap> wb = new SoftReference<Bitmap>(BitmapFactory.decodeStream(bais, null, options));
            b = wb.get();
            if (bais != null)
                bais.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return b;
    }

    /**
     * Decodes at full size. decodeByteArray returns null for data it cannot decode, and the
     * drawable is then built around that null.
     */
    public static Drawable byteArrayToDrawable(byte[] icon) {
        Bitmap bitmap = BitmapFactory.decodeByteArray(icon, 0,
                icon.length);
        return new BitmapDrawable(bitmap);
    }

    private static final int MAX_IMAGE_SIZE = 200;

    /**
     * Always produces a 200x200 bitmap. The drawable is stretched to those bounds whatever its own
     * size is, so its aspect ratio is not kept.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {// drawable 转换成bitmap
        int width = MAX_IMAGE_SIZE;
        int height = MAX_IMAGE_SIZE;

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);// 建立对应 bitmap
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);// 把 drawable 内容画到画布中
        return bitmap;
    }

    public static byte[] drawableToByteArray(Drawable drawable) {
        try {
            Bitmap bitmap;
            byte[] pngBytes;
            Bitmap toBitmap = drawableToBitmap(drawable);

            if (MAX_IMAGE_SIZE < toBitmap.getHeight()
                    || MAX_IMAGE_SIZE < toBitmap.getWidth()) {
                bitmap = resizedBitmap(toBitmap, MAX_IMAGE_SIZE);
            } else {
                bitmap = toBitmap;
            }

            ByteArrayOutputStream myByteArrayOutputStream = new ByteArrayOutputStream();
            // PNG is lossless, so Bitmap.compress ignores the quality value of 100.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100,
                    myByteArrayOutputStream);
            pngBytes = myByteArrayOutputStream.toByteArray();
            try {
                myByteArrayOutputStream.close();
            } catch (IOException e) {
                return null;
            }

            return pngBytes;
        } catch (OutOfMemoryError oom) {
            oom.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Scales so that the longer side equals maxWH while keeping the aspect ratio, and enlarges
     * smaller images the same way. For example, 400x100 with maxWH 200 has ratio 4, giving height
     * 200 / 4 = 50, so the result is 200x50. An image of 100x400 gives width 200 * 0.25 = 50.
     */
    public static Bitmap resizedBitmap(Bitmap bitmap, int maxWH) {
        float ratio = ((float) bitmap.getWidth()) / bitmap.getHeight();
        int width = maxWH;
        int height = maxWH;

        if (ratio > 1) {
            height = (int) (width / ratio);
        } else {
            width = (int) (height * ratio);
        }

        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}
