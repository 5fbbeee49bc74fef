package com.mivorio.dev542273.app534712;

import android.app.Application;

/**
 * The app's Application. Helpers without a Context of their own, such as FileAssetProvider's
 * messages, reach the app's resources through the running instance.
 */
public class MivorioApplication extends Application {

    private static MivorioApplication instance;

    public static MivorioApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
