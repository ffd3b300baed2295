/*
 * GL surface that zbMainActivity creates for the game, adding nothing beyond what
 * Cocos2dxGLSurfaceView already does.
 */
package com.bririlia.sgcraft.guopan.Activity;

import android.content.Context;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

/**
 * Surfaceview for cocos2d-x project.
 *
 */
class LuaGLSurfaceView extends Cocos2dxGLSurfaceView {

    public LuaGLSurfaceView(Context context) {
        super(context);
    }
}
