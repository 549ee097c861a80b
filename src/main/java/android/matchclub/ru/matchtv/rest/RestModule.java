/*
 * Provides the app graph's single ApiService: a Retrofit client on the base_url resource with Gson
 * conversion, whose callbacks are posted to the main thread.
 */
package android.matchclub.ru.matchtv.rest;

import android.content.Context;
import android.matchclub.ru.matchtv.R;
import android.os.Handler;
import android.os.Looper;

import javax.inject.Singleton;

import dagger.Module;
import dagger.Provides;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

@Module
public class RestModule {

    @Provides
    @Singleton
    static ApiService provideApiService(Context context) {
        Handler main = new Handler(Looper.getMainLooper());
        // Retrofit requires baseUrl to end with a slash, and ApiService's relative paths resolve
        // against it.
        return new Retrofit.Builder()
                .baseUrl(context.getString(R.string.base_url))
                .addConverterFactory(GsonConverterFactory.create())
                // Callbacks reach presenters and activities on the main thread.
                .callbackExecutor(main::post)
                .build()
                .create(ApiService.class);
    }
}
