package app.multidex;

import android.content.Context;

/**
 * Installs the app's secondary dex files. The app runs on Android 5.0 and later (minSdkVersion 21),
 * whose runtime already loads every dex file of the APK, so there is nothing left to install.
 */
public final class AppInitializer {

    private AppInitializer() {
    }

    public static void install(Context context) {
    }
}
