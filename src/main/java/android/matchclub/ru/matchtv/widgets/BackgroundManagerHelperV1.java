/*
 * Wraps the activity's BackgroundManager and attaches it to the window only when a call first
 * changes the drawable, so the constructor does not attach. updateBackground hands the URL to
 * Glide, which sets the drawable later on its callback. release detaches the manager only if it
 * was attached.
 */
package android.matchclub.ru.matchtv.widgets;

import android.app.Activity;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.leanback.app.BackgroundManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

/** The activity's leanback background, showing an image that Glide loads from a URL. */
public class BackgroundManagerHelperV1 {

    private final Activity activity;
    private final BackgroundManager backgroundManager;

    public BackgroundManagerHelperV1(Activity activity) {
        this.activity = activity;
        backgroundManager = BackgroundManager.getInstance(activity);
    }

    private BackgroundManager manager() {
        // The manager must be attached before setDrawable or clearDrawable, and the isAttached
        // check avoids a second attach.
        if (!backgroundManager.isAttached()) backgroundManager.attach(activity.getWindow());
        return backgroundManager;
    }

    public void setAutoReleaseOnStop(boolean autoReleaseOnStop) {
        backgroundManager.setAutoReleaseOnStop(autoReleaseOnStop);
    }

    public void clearBackground() {
        manager().clearDrawable();
    }

    public void updateBackground(String url) {
        // The request is tied to the activity's lifecycle. A new call starts another load, so if
        // two are in flight, the one that finishes last sets the background.
        Glide.with(activity).load(url).into(new CustomTarget<Drawable>() {
            @Override
            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                manager().setDrawable(resource);
            }

            // Nothing is done on clear, so the background keeps the drawable it was last given.
            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {
            }
        });
    }

    public void release() {
        // Because of the check, release can be called even when no background was ever set.
        if (backgroundManager.isAttached()) backgroundManager.release();
    }
}
