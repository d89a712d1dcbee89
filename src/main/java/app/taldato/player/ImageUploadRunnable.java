/*
 * Copies the decoded bitmap onto the image renderer's surface texture, then marks the image
 * uploaded so the listener can check whether playback may start.
 */
package app.taldato.player;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.Log;
import android.view.Surface;

import app.taldato.message.ImageDecoder;
import app.vr.render.PanoramaRenderer;

public class ImageUploadRunnable implements Runnable {

    public final TextureListener listener;

    public ImageUploadRunnable(TextureListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        PanoramaRenderer imgRenderer = listener.session.imageRenderer;
        ImageDecoder imgLoader = imgRenderer.decoder;
        // -1 marks a missing bitmap; both sizes come from the same decoder bitmap.
        int width = imgLoader.bitmap == null ? -1 : imgLoader.bitmap.getWidth();
        int height = imgRenderer.decoder.bitmap == null ? -1 : imgRenderer.decoder.bitmap.getHeight();
        Surface imageSurface = null;
        if (width == -1 || height == -1) {
            Log.e("AcImageRenderer", "Tasik, image loader is not ready");
        } else {
            // The buffer is sized to the bitmap before the Surface is made, so drawing at 0,0
            // fills it exactly.
            imgRenderer.surfaceTexture.setDefaultBufferSize(width, height);
            imageSurface = new Surface(imgRenderer.surfaceTexture);
            imgRenderer.surface = imageSurface;
        }
        if (imgLoader.bitmap == null || imageSurface == null) {
            Log.e("AcImageLoader", "no image surface given");
        } else {
            // The canvas lock and unlock must pair; the bitmap is recycled and cleared only after
            // the draw has read it.
            Canvas canvas = imageSurface.lockCanvas(null);
            canvas.drawBitmap(imgLoader.bitmap, 0, 0, null);
            imageSurface.unlockCanvasAndPost(canvas);
            imgLoader.bitmap.recycle();
            imgLoader.bitmap = null;
        }
        // Reached on both paths, so even a failed upload counts as uploaded and the readiness
        // check goes on.
        listener.setImageUploaded(true);
        listener.notifyIfReady();
    }
}
