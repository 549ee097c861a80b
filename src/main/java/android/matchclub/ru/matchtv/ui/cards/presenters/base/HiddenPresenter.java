/*
 * Gives items that must not appear a bare View with zero width and height, so each still holds its
 * adapter position without showing. Binding and unbinding do nothing, since the view carries no
 * data.
 */
package android.matchclub.ru.matchtv.ui.cards.presenters.base;

import android.view.View;
import android.view.ViewGroup;

import androidx.leanback.widget.Presenter;

/** An item the grid does not show: an empty view. */
public class HiddenPresenter extends Presenter {

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        View view = new View(parent.getContext());
        view.setLayoutParams(new ViewGroup.LayoutParams(0, 0));
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object item) {
    }

    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {
    }
}
