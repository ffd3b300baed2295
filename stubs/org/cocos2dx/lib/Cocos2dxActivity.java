/*
 * Stand-in for the cocos2d-x engine's Java side (org.cocos2dx.lib), which is not part of this project:
 * no renderer, it only puts the game view from onCreateGLSurfaceView() on screen.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;

public class Cocos2dxActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Real cocos2d-x nests this view in a layout beside a text field; here it is the entire
		// content view.
		setContentView(onCreateGLSurfaceView());
	}

	public Cocos2dxGLSurfaceView onCreateGLSurfaceView() {
		return new Cocos2dxGLSurfaceView(this);
	}
}
