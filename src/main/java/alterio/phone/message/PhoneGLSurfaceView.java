/*
 * A GL view that renders itself with an OpenGL ES 2.0 context: it sets black as the clear color
 * once the surface exists, fits the viewport to each new size and clears every frame.
 */
package alterio.phone.message;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Placeholder GL view shown until the engine's view takes over: it only clears to black.
 */
public class PhoneGLSurfaceView extends GLSurfaceView implements GLSurfaceView.Renderer {

	public PhoneGLSurfaceView(Context context) {
		super(context);
		// This must come before setRenderer, which starts the GL thread; the GLES20 calls below
		// need this 2.0 context.
		setEGLContextClientVersion(2);
		setRenderer(this);
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		GLES20.glClearColor(0f, 0f, 0f, 1f);
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		GLES20.glViewport(0, 0, width, height);
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
	}
}
