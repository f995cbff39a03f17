package org.cocos2dx.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;

/**
 * GLSurfaceView takes the client version only before setRenderer, hence in the constructor.
 */
public class Cocos2dxGLSurfaceView extends GLSurfaceView {

	public Cocos2dxGLSurfaceView(Context context) {
		super(context);
		// the engine draws with OpenGL ES 2.0
		setEGLContextClientVersion(2);
	}
}
