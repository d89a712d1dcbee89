package app.vr.render;

import app.vr.player.acc.AccState;
import app.taldato.message.ImageDecoder;
import app.taldato.mesh.GridMesh;
import app.taldato.player.ActivityFinisher;
import app.taldato.player.RenderCallback;

import android.content.Context;

/**
 * Adds only the scene callback and context to TextureRenderer; decoder and gridMesh are not
 * assigned here.
 */
@SuppressWarnings("ConstantConditions")
public class PanoramaRenderer extends TextureRenderer {

    public RenderCallback callback;
    public Context context;
    public ImageDecoder decoder;
    public GridMesh gridMesh;

    /**
     * frameListeners stays null, so frame callbacks reach no listener.
     */
    public PanoramaRenderer(AccState renderContext, RenderCallback callback,
                       ActivityFinisher finisher, Context context) {
        super(renderContext, finisher);

        this.callback = callback;
        this.context = context;
    }


    @Override
    public void releaseTexture() {
        super.releaseTexture();
    }
}
