package app.vr.render;

import app.vr.player.acc.AccState;
import app.taldato.message.ImageDecoder;
import app.taldato.mesh.GridMesh;
import app.taldato.player.ActivityFinisher;
import app.taldato.player.RenderCallback;

import android.content.Context;

/**
 * Adds only the scene callback and context to TextureRenderer; decoder and shader are not assigned
 * here.
 */
@SuppressWarnings("ConstantConditions")
public class PanoramaRenderer extends TextureRenderer {

    public RenderCallback sceneState;
    public Context context;
    public ImageDecoder decoder;
    public GridMesh shader;

    /**
     * videoState becomes sceneState; frameListeners stays null, so frame callbacks reach no
     * listener.
     */
    public PanoramaRenderer(AccState renderContext, RenderCallback videoState,
                       ActivityFinisher finisher, Context context) {
        super(renderContext, finisher);

        this.sceneState = videoState;
        this.context = context;
    }


    @Override
    public void releaseTexture() {
        super.releaseTexture();
    }
}
