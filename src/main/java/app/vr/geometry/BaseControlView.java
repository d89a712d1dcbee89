/*
 * Abstract LinearLayout that paints its child views into a Surface backed by an OES texture and
 * shows that texture on a quad in a VR scene. inflateQuad inflates a layout and gives it a
 * RenderState holding a rectangular vertex strip. initGl must then run on the GL thread to create
 * the shader, texture, SurfaceTexture and Surface. On the UI thread, dispatchDraw renders the view
 * tree into that Surface and raises frameAvailable, and drawEye consumes the flag for each eye to
 * refresh the texture before drawing the marker and the quad. releaseSurfaces and
 * deleteGlResources undo initGl.
 */
package app.vr.geometry;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Surface;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.google.vr.sdk.base.Eye;

import java.nio.Buffer;
import java.nio.FloatBuffer;

import kr.co.nordalio.taldato.R;
import vr.gl.AccDecryptor;

/**
 * OES  지원되는 VR 버텍스 화면을 독립 텍스처로 사용하기 위한 기본 VR 렌더러
 */

public abstract class BaseControlView extends LinearLayout {

	public Context context;
	public Handler handler;

	public float[] location;								// 이 VR 뷰 하나의 위치와 방향
	/**
	 * Pose from setPose; setEnabled turns it into the quad's X and yaw, and setPose turns it into
	 * the marker transform.
	 */
	public float[] pose;
	/**
	 * Receives the X computed in setEnabled as its yaw through setQuadX; while null, the yaw is
	 * left untouched.
	 */
	public ScreenProjector quad;									// 드로윙에 의존하는 VR 뷰 하나의 위치와 방향

	public RenderState renderState;								// 스크린 사각형을 위한 렌더링 데이타
	public OverlayState overlay;									// 마커만 드로잉 하는 오버레이
	public FrameProgressListener frameListener;

	/// Entry points

	public BaseControlView(Context context) {
		super(context);
		this.context = context;
	}

	public BaseControlView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	/// views

	public void onPause() {
	}

	public void onDestroy() {
	}

	/**
	 * Static, so every instance shares it: inflateQuad increments it for each quad it adds to a
	 * container, and releaseSurfaces resets it to 0.
	 */
	public static int gvrLayoutIndex = 0;					// 컨테이너에 추가된 쿼드 수
	public static int getGvrLayoutIndex() {
		return gvrLayoutIndex;
	}

	/**
	 * viewport is {width, height} in pixels, size gives the quad's width and height in world
	 * units, and location is the location array. The inflated view is returned whether or not a
	 * container is given.
	 */
	public BaseControlView inflateQuad(ViewGroup container, int layout, int[] viewport, float[] size, float[] location) {
		// Inflated with a VrTheme wrapper and no parent, so nothing is attached here; the layout
		// root must be a BaseControlView subclass or the cast throws.
		BaseControlView view = (BaseControlView) inflate(new ContextThemeWrapper(context, R.style.VrTheme), layout, null);

		// The RenderState's parent is this view, not the inflated one, so drawEye on the inflated
		// view checks this view's enabled flag.
		RenderState state = new RenderState(this);			// GL state
		state.bufferSize = viewport;
		state.location = location;
		state.dualView = false;

		int x = 0, y = 0;

		// Each vertex is x, y, z, u, v in strip order: bottom-left, bottom-right, top-left,
		// top-right, with v 1 at the bottom and 0 at the top. size {2, 1} gives corners at ±1,
		// ±0.5.
		float[] vertexBuffer = new float[(2 + 3) * 4];	// 4 vertices (3 position +  2 tex coords)
		float halfWidth = (1 * size[0]) / 2.0f;
		float halfHeight = (1 * size[1]) / 2.0f;
		float halfDepth = location[2];

		vertexBuffer[0] = -halfWidth;
		vertexBuffer[1] = -halfHeight;
		vertexBuffer[2] = 0.0f;
		vertexBuffer[3] = x;
		vertexBuffer[4] = y + 1;

		vertexBuffer[5] = halfWidth;
		vertexBuffer[6] = -halfHeight;
		vertexBuffer[7] = 0.0f;
		vertexBuffer[8] = x + 1;
		vertexBuffer[9] = y + 1;

		vertexBuffer[10] = -halfWidth;
		vertexBuffer[11] = halfHeight;
		vertexBuffer[12] = 0.0f;
		vertexBuffer[13] = x;
		vertexBuffer[14] = y;

		vertexBuffer[15] = halfWidth;
		vertexBuffer[16] = halfHeight;
		vertexBuffer[17] = 0.0f;
		vertexBuffer[18] = x + 1;
		vertexBuffer[19] = y;

		state.vertices = new float[] { 0, 0, halfDepth };
		// The copy overwrites all three entries, so vertices ends up as the top-left corner
		// {-halfWidth, halfHeight, 0}; with size {2, 1} that is {-1, 0.5, 0}.
		System.arraycopy(vertexBuffer, 10, state.vertices, 0, state.vertices.length);

		// ShaderProgram.draw reads this buffer with a 20-byte stride (5 floats) and tex coords
		// starting at float 3, as set up in initGl.
		state.vertexBuffer = AccDecryptor.toFloatBuffer(vertexBuffer);
		// 20 floats at 5 per vertex gives the 4 strip vertices that form two triangles.
		state.vertexCount = vertexBuffer.length / 5;			// position + tex coords
		view.renderState = state;

		// The view is laid out at the viewport pixel size, the same size initGl gives the
		// SurfaceTexture buffer.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(state.bufferSize[0], state.bufferSize[1]);
		view.setLayoutParams(params);
		view.setVisibility(VISIBLE);
		// drawEye passes getAlpha() to the shader as uAlpha, so the quad is drawn at half opacity.
		view.setAlpha(0.5f);

		// Starting disabled keeps drawEye and setPose idle until setEnabled(true) is called.
		view.setEnabled(false);
		// Only a view added to a container counts towards gvrLayoutIndex; it is inserted at index
		// 0, before the existing children.
		if (container != null) {
			container.addView(view, 0);
			gvrLayoutIndex++;
		}

		return view;
	}

	@Override
	public void onFinishInflate() {
		super.onFinishInflate();
	}

	@Override
	public void dispatchDraw(Canvas canvas) {

		// Without a RenderState the view draws on screen as usual; with one, the children are
		// drawn only into the Surface.
		if (renderState == null) {
			super.dispatchDraw(canvas);
			return;
		}

		Surface surface = renderState.surface;
		Canvas surfaceCanvas = null;

		if (surface != null) {
			surfaceCanvas = surface.lockCanvas(null);
		}
		// There is no Surface before initGl, and lockCanvas can also return null; either way the
		// draw is retried through postInvalidate instead of drawing to the screen.
		if (surfaceCanvas == null) {
			postInvalidate();
			return;
		}

		// Fills the buffer black first, so nothing from before shows behind the children.
		surfaceCanvas.drawColor(Color.BLACK);
		super.dispatchDraw(surfaceCanvas);

		RenderState state = renderState;
		// The canvas is posted only while the surface is still set; raising frameAvailable then
		// lets the next drawEye call updateTexImage once on the GL thread.
		if (state.surface != null) {
			state.surface.unlockCanvasAndPost(surfaceCanvas);
			state.frameAvailable.set(true);				// drawEye 에서 텍스처를 갱신하도록 표시
		}
	}

	/**
	 * Returns the second Surface, which initGl creates only when dualView is set.
	 */
	public Surface getVideoSurface() {
		return renderState.overlaySurface;
	}

	/**
	 * 활성화 시 pose 로부터 쿼드의 X 위치를 다시 계산해서 적용합니다.
	 *
	 * @param enabled 요청 활성화 값 여무
	 */
	@Override
	public void setEnabled(boolean enabled) {
		if (enabled) {

			// This is the same array as renderState.location, so the writes below move the quad
			// directly. If it is null, for example after releaseSurfaces, the method returns
			// before super.setEnabled, so the enabled state does not change.
			float[] location = renderState.location;
			if (location == null) {
				Log.e("AcQuadView", "Belvan, no quad location has not given before");
				return;
			}

			float[] testVec3 = null;
			if (pose != null) {
				// Builds a vector from pose at the quad's depth location[2]; only its x is used,
				// as the new quad X and as the yaw.
				testVec3 = AccDecryptor.extendToVec3(pose, location[2]);
			}

			if (testVec3 != null) {
				location[0] = testVec3[0];
				if (location[2] != renderState.location[2]) {					// Z 오프셋 값은 변경이 안됨
					Log.e("AcQuadRenderer", "Belvan, you can't change Z axis in the middle of working");
				} else {
					renderState.location = location;
				}
				setQuadX(location[0]);
			}
		}

		// Runs for both enabling and disabling; drawEye and setPose check isEnabled.
		super.setEnabled(enabled);
	}

	public boolean onTap() {
		return false;
	}

	public SurfaceTexture.OnFrameAvailableListener getFrameListener() {
		return frameListener;
	}

	public void setQuadX(float x) {
		if (quad != null) {
			quad.setYaw(x);
		}
	}

	/// openGL surfaces

	public void releaseSurfaces() {
		// Releases the Surface-side objects and buffers only; GL program and texture names are
		// freed by deleteGlResources.
		OverlayState s = overlay;
		if (s != null) {
			s.transform = null;
			FloatBuffer buffer = s.vertexBuffer;
			if (buffer != null) {
				((Buffer) buffer).clear();
			}
			s.vertexBuffer = null;
		}

		RenderState state = renderState;
		if (state != null) {
			if (state.surfaceTexture != null) {
				state.surfaceTexture.release();
				state.surfaceTexture = null;
			}
			if (state.surface != null) {
				state.surface.release();
				state.surface = null;
			}
			// With location and vertexBuffer cleared, drawEye skips the quad, and setEnabled(true)
			// returns early.
			state.vertexBuffer = null;
			state.location = null;
			if (state.overlaySurfaceTexture != null) {
				state.overlaySurfaceTexture.release();
				state.overlaySurfaceTexture = null;
			}
			if (state.overlaySurface != null) {
				state.overlaySurface.release();
				state.overlaySurface = null;
			}
		}

		// Resets the shared counter for all instances, not just this one.
		gvrLayoutIndex = 0;
	}

	/**
	 * Frees the programs and textures that initGl made; GLES20 calls act on the current context,
	 * so this belongs on the GL thread. Because the ids are zeroed, a second call deletes nothing.
	 */
	public void deleteGlResources() {
		OverlayState s = overlay;
		if (s != null) {
			if (s.shader != null) {
				if (s.shader.program != 0) {
					GLES20.glDeleteProgram(s.shader.program);
					s.shader.program = 0;
				}
				s.shader = null;
			}
		}

		RenderState state = renderState;
		if (state != null) {
			if (state.shader != null) {
				if (state.shader.program != 0) {
					GLES20.glDeleteProgram(state.shader.program);
					state.shader.program = 0;
				}
				state.shader.textureLocation = -1;
				state.shader.texCoordsLocation = -1;
				state.shader.positionLocation = -1;
				state.shader.mvpLocation = -1;
				state.shader = null;
			}

			if (state.textureId != 0) {
				int[] textures = new int[1];
				textures[0] = state.textureId;
				GLES20.glDeleteTextures(textures.length, textures, 0);
				state.textureId = 0;
			}

			if (state.overlayTextureId != 0) {
				int[] textures = new int[1];
				textures[0] = state.overlayTextureId;
				GLES20.glDeleteTextures(textures.length, textures, 0);
				state.overlayTextureId = 0;
			}
		}
	}

	/**
	 * Must run on the GL thread after inflateQuad, because it reads bufferSize and creates GL
	 * objects; the Surface it makes is the one dispatchDraw locks.
	 */
	public void initGl() {
		OverlayState state = overlay;
		if (state != null) {
			// The marker is a square spanning ±0.01, drawn as a 4-vertex strip with positions
			// only.
			state.shader = new MarkerMesh(0.01F);
			state.vertexBuffer = AccDecryptor.toFloatBuffer(new float[] {
					-0.01F, -0.01F, 0.0F,
					0.01F, -0.01F, 0.0F,
					-0.01F, 0.01F, 0.0F,
					0.01F, 0.01F, 0.0F});
			state.vertexCount = 4;
		}

		RenderState renderState = this.renderState;
		if (renderState != null) {
			// Uses 3 position floats and 2 tex coord floats, with a stride of 5 floats × 4 bytes =
			// 20, matching the strip built in inflateQuad.
			renderState.shader = new ShaderProgram(3, 2, (3 + 2) * 4);
			renderState.textureId = AccDecryptor.createTexture(GLES20.GL_LINEAR);
			renderState.surfaceTexture = new SurfaceTexture(renderState.textureId);
			renderState.surfaceTexture.setDefaultBufferSize(renderState.bufferSize[0], renderState.bufferSize[1]);
			renderState.surface = new Surface(renderState.surfaceTexture);
			// The main texture's listener does nothing; dispatchDraw sets frameAvailable itself
			// after posting each canvas.
			renderState.surfaceTexture.setOnFrameAvailableListener(new NoOpFrameListener(renderState));

			// Each frame queued on the second texture increments frameCount through
			// FrameCounterListener, and drawEye drains that count.
			if (renderState.dualView) {
				renderState.overlayTextureId = AccDecryptor.createTexture(GLES20.GL_LINEAR);
				renderState.overlaySurfaceTexture = new SurfaceTexture(renderState.overlayTextureId);
				renderState.overlaySurfaceTexture.setDefaultBufferSize(renderState.bufferSize[0], renderState.bufferSize[1]);
				renderState.overlaySurface = new Surface(renderState.overlaySurfaceTexture);
				renderState.overlaySurfaceTexture.setOnFrameAvailableListener(new FrameCounterListener(renderState));
			}
		}
	}

	/**
	 * Called once per eye on the GL thread; the marker is drawn first and then the quad, and each
	 * is skipped when its state is incomplete.
	 */
	public void drawEye(Eye eye) {
		if (! isEnabled()) {
			return;
		}

		// 1. markers
		OverlayState state = overlay;
		// The marker needs a transform, and setPose sets one only while both this view and the
		// overlay container are enabled.
		if (state != null && state.container.isEnabled() && state.shader != null && state.transform != null && state.vertexBuffer != null) {

			float[] fetchedMatrix = AccDecryptor.computeEyeMatrix(eye, state.transform);

			GLES20.glUseProgram(state.shader.program);			// just draws a marker
			AccDecryptor.checkGlError();

			GLES20.glEnableVertexAttribArray(state.shader.positionLocation);
			GLES20.glUniformMatrix4fv(state.shader.mvpLocation, 1, false, fetchedMatrix, 0);
			AccDecryptor.checkGlError();

			((Buffer) state.vertexBuffer).position(0);
			GLES20.glVertexAttribPointer(state.shader.positionLocation, 3, GLES20.GL_FLOAT, false, 0, state.vertexBuffer);
			AccDecryptor.checkGlError();

			GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, state.vertexCount);
			GLES20.glDisableVertexAttribArray(state.shader.positionLocation);
		}

		// 2. gvr overlay frame
		RenderState renderState = this.renderState;
		if (renderState != null) {
			// The view's alpha, 0.5 after inflateQuad, becomes uAlpha for both quad draws.
			float alpha = getAlpha();
			if (renderState.parent.isEnabled() && renderState.location != null && renderState.vertexBuffer != null &&
					renderState.textureId != 0) {
				// compareAndSet consumes the flag that dispatchDraw sets, so updateTexImage runs
				// at most once per posted canvas even though drawEye runs twice per frame.
				if (renderState.frameAvailable.compareAndSet(true, false)) {
					renderState.surfaceTexture.updateTexImage();
				}

				// One queued overlay frame is consumed per drawEye call; with frameCount 3, it
				// takes three eye draws to bring the counter to 0.
				if (renderState.frameCount != 0) {
					renderState.frameCount--;
					renderState.overlaySurfaceTexture.updateTexImage();
				}

				float[] mvpMatrix = AccDecryptor.computeEyeMatrix(eye, renderState.location);
				renderState.shader.draw(mvpMatrix, renderState.textureId, alpha, renderState.vertexBuffer, renderState.vertexCount);
				// In dual view the overlay texture is drawn on the same quad with the same matrix,
				// after the main texture.
				if (renderState.dualView) {
					renderState.shader.draw(mvpMatrix, renderState.overlayTextureId, alpha, renderState.vertexBuffer, renderState.vertexCount);
				}
			}
		}
	}

	/**
	 * location and pose are stored even while the view is disabled, so a later setEnabled(true)
	 * uses the latest pose.
	 */
	public void setPose(float[] location, float[] pose) {
		this.location = location;
		this.pose = pose;
		if (! isEnabled()) {
			return;
		}

		OverlayState state = overlay;
		if (state != null && state.container.isEnabled()) {
			// Passes -1.0 as the second argument to extendToVec3, whereas setEnabled passes the
			// quad depth there.
			state.transform = AccDecryptor.extendToVec3(pose, -1.0F);
		}
	}
}
