/*
 * Forwards the three GLSurfaceView callbacks, on its rendering thread, to the engine's native
 * surface setup, resize and per-frame draw; a resize passes on the new width and height.
 */
package org.cocos2dx.lib;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class Cocos2dxRenderer implements GLSurfaceView.Renderer {

	private native static void nativeOnSurfaceCreated();
	private native static void nativeOnSurfaceChanged(int width, int height);
	private native static void nativeRender();

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		nativeOnSurfaceCreated();
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		nativeOnSurfaceChanged(width, height);
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		nativeRender();
	}
}
