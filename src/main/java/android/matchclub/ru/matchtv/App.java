/*
 * Builds the Dagger graph when the process starts and keeps it in a static field for
 * getAppComponent, then calls SvgGlide.register; the component is null before this runs.
 */
package android.matchclub.ru.matchtv;

import android.app.Application;
import android.matchclub.ru.matchtv.utils.SvgGlide;

public class App extends Application {

    private static AppComponent appComponent;

    public static AppComponent getAppComponent() {
        return appComponent;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appComponent = DaggerAppComponent.factory().create(this);
        SvgGlide.register(this);
    }
}
