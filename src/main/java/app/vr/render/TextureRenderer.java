/*
 * Draws a mesh for one eye with an external OES texture fed by a SurfaceTexture. createTexture
 * makes the texture and its SurfaceTexture, counts each arriving frame in frameCount and forwards
 * it to frameListeners. draw binds that texture with target's shader program and mesh's
 * interleaved vertex buffer, so target and mesh must be set before draw runs. releaseTexture
 * deletes the GL texture and marks it gone by setting textureId back to 0.
 */
package app.vr.render;

import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.util.Log;
import android.view.Surface;

import com.google.vr.sdk.base.Eye;

import java.nio.Buffer;
import java.nio.FloatBuffer;
import java.util.Arrays;
import java.util.List;

import app.vr.player.acc.AccState;
import vr.gl.AccDecryptor;
import app.taldato.mesh.BaseMesh;
import app.taldato.player.ActivityFinisher;
import app.vr.render2.PlaybackOptions;

import kr.co.nordalio.taldato.utils.AcUtil;

@SuppressWarnings("ConstantConditions")
public class TextureRenderer {
    public AccState renderContext;

    public ActivityFinisher finisher;

    public int textureId = 0;

    public SurfaceTexture surfaceTexture;

    public List<SurfaceTexture.OnFrameAvailableListener> frameListeners;
    public int frameCount = 0;
    public Surface surface;
    public RenderTarget target;
    public BaseMesh mesh;

    public TextureRenderer(AccState renderContext, ActivityFinisher finisher) {
        this.renderContext = renderContext;
        this.finisher = finisher;
    }

    public void draw(Eye eye, boolean left) {
        // each vertex holds 7 floats: position, then one uv pair per eye
        int uvOffset = (left ? !AcUtil.isRightEye(eye) : AcUtil.isRightEye(eye)) ? 3 : 5;
        float[] clipPlanes = BaseMesh.cachedSize;

        PlaybackOptions eyeProjection = target.eyeProjection;
        // A stored per-eye matrix is used when present; when there is none, or its entry is null,
        // the SDK perspective is built from the near and far values in cachedSize.
        float[] projection = eyeProjection.perspectiveMatrices == null
                ? null : eyeProjection.perspectiveMatrices[eyeProjection.getEyeIndex(eye)];
        if (projection == null) {
            projection = eye.getPerspective(clipPlanes[0], clipPlanes[1]);
        }

        int viewIndex = mesh.segment;
        float[] horizontals;
        float horizontal;
        // A segment outside angles, or a null angles array, is logged and falls back to -1.
        if (viewIndex >= 0 && (horizontals = mesh.angles) != null && viewIndex < horizontals.length) {
            horizontal = horizontals[viewIndex];
        } else {
            Log.e("AcMesh", "Robin, invalid vId: " + mesh.segment + " or no horizontal");
            horizontal = -1.0f;
        }

        // The eye view is copied so the transform works on a copy rather than on the SDK's array.
        float[] mvp = AccDecryptor.multiplyMatrices(null,
                AccDecryptor.applyTransform(new float[]{ 0f, horizontal, 0f }, null, Arrays.copyOf(eye.getEyeView(), 16)),
                projection);

        GLES20.glUseProgram(target.program);
        AccDecryptor.checkGlError();
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);

        GLES20.glEnableVertexAttribArray(target.positionLocation);
        GLES20.glEnableVertexAttribArray(target.texCoordLocation);

        GLES20.glUniformMatrix4fv(target.mvpLocation, 1, false, mvp, 0);

        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
        GLES20.glUniform1i(target.textureLocation, 0);

        AccDecryptor.checkGlError();

        FloatBuffer buffer = mesh.vertexBuffer;

        ((Buffer) buffer).position(0);
        // A stride of 28 bytes spans the 7 floats of one vertex. A FloatBuffer position counts
        // floats, so position 0 starts the xyz triple and uvOffset starts the chosen uv pair.
        GLES20.glVertexAttribPointer(
                target.positionLocation,
                3,
                GLES20.GL_FLOAT,
                false,
                28,
                buffer);
        AccDecryptor.checkGlError();

        ((Buffer) buffer).position(uvOffset);
        GLES20.glVertexAttribPointer(
                target.texCoordLocation,
                2,
                GLES20.GL_FLOAT,
                false,
                28,
                buffer);
        AccDecryptor.checkGlError();

        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, mesh.vertexCount);
        // Disabling both arrays after the draw keeps later draws from reading these attribute
        // pointers.
        GLES20.glDisableVertexAttribArray(target.positionLocation);
        GLES20.glDisableVertexAttribArray(target.texCoordLocation);
    }

    public void releaseTexture() {
        // Zero marks that there is no texture, so a second call does nothing.
        if (textureId == 0) {
            return;
        }

        GLES20.glDeleteTextures(1, new int[] { textureId }, 0);
        textureId = 0;
    }

    public void createTexture() {
        int newTextureId = AccDecryptor.createTexture(GLES20.GL_NEAREST);
        // A non-positive id leaves the current texture and SurfaceTexture as they were.
        if (newTextureId <= 0) {
            Log.e("AcRenderer", "Robin, invalid texture id: " + newTextureId);
            return;
        }
        textureId = newTextureId;

        // A texture made again replaces the previous SurfaceTexture, which is released first.
        if (surfaceTexture != null) {
            surfaceTexture.release();
        }
        surfaceTexture = new SurfaceTexture(textureId);
        surfaceTexture.setOnFrameAvailableListener(new SurfaceTexture.OnFrameAvailableListener() {
            @Override
            public void onFrameAvailable(SurfaceTexture surfaceTexture) {
                // frameCount is incremented outside the lock. The listener list is walked under
                // the renderer's lock, null entries are skipped, and listeners receive the current
                // surfaceTexture field.
                frameCount++;

                synchronized (TextureRenderer.this) {
                    if (frameListeners == null || frameListeners.size() == 0) {
                        return;
                    }

                    for (SurfaceTexture.OnFrameAvailableListener listener : frameListeners) {
                        if (listener != null) {
                            listener.onFrameAvailable(TextureRenderer.this.surfaceTexture);
                        }
                    }
                }
            }
        });
    }
}
