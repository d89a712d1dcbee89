package com.nordalio.vrowser.Utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

import com.squareup.picasso.Transformation;

/**
 * Picasso transformation that darkens an image by lowering its brightness, so it can lie behind
 * other views as a background.
 */
public class ColorBrightness implements Transformation {

    /**
     * Added to each 0..255 channel and clamped. For example, 200 becomes 120, and anything at or
     * below 80 becomes 0.
     */
    private static final float BRIGHTNESS = -80f;

    @Override
    public Bitmap transform(Bitmap source) {
        // Adds BRIGHTNESS to each colour channel (0..255) and keeps alpha.
        final ColorMatrix matrix = new ColorMatrix(new float[] {
                1, 0, 0, 0, BRIGHTNESS,
                0, 1, 0, 0, BRIGHTNESS,
                0, 0, 1, 0, BRIGHTNESS,
                0, 0, 0, 1, 0 });
        final Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(matrix));
        // The alpha row is the identity, so transparent pixels stay transparent in the ARGB_8888
        // copy.
        final Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        new Canvas(result).drawBitmap(source, 0, 0, paint);
        // Picasso requires the source to be recycled when a new bitmap is returned.
        source.recycle();
        return result;
    }

    @Override
    public String key() {
        // The key includes BRIGHTNESS, so Picasso's cache keeps results of another value apart.
        return "ColorBrightness(" + BRIGHTNESS + ")";
    }
}
