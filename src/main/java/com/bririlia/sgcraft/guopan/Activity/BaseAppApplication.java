/*
 * Application subclass that only runs the default startup and adds no setup of its own.
 */
package com.bririlia.sgcraft.guopan.Activity;

import android.app.Application;

public class BaseAppApplication extends Application {

    @Override
    public void onCreate()
    {
        super.onCreate();
    }
}
