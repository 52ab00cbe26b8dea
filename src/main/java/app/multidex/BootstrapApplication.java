/*
 * Application subclass that installs MultiDex as soon as its base context attaches.
 */
package app.multidex;

import android.app.Application;
import android.content.Context;

import androidx.multidex.MultiDex;

public class BootstrapApplication extends Application {

    @Override
    protected void attachBaseContext(Context baseContext) {
        super.attachBaseContext(baseContext);
        MultiDex.install(this);
    }
}
