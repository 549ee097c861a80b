/*
 * Makes a new ProgressBar in its default style for each loader item. The item is never read, so
 * every object bound here shows the same progress view.
 */
package android.matchclub.ru.matchtv.ui.cards.presenters.base;

import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.leanback.widget.Presenter;

/** A Loader: a spinning progress view. */
public class LoadingPresenter extends Presenter {

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        return new ViewHolder(new ProgressBar(parent.getContext()));
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object item) {
    }

    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {
    }
}
