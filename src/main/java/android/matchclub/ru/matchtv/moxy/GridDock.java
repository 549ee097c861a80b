package android.matchclub.ru.matchtv.moxy;

import android.view.ViewGroup;

import androidx.leanback.widget.ObjectAdapter;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.OnItemViewSelectedListener;
import androidx.leanback.widget.VerticalGridPresenter;
import androidx.leanback.widget.VerticalGridView;

/**
 * One grid of a screen: its presenter's view placed in a dock of the layout, bound to its adapter,
 * with click and selection listeners that may be set before or after the view exists.
 */
class GridDock {

    private VerticalGridPresenter presenter;
    private VerticalGridPresenter.ViewHolder viewHolder;
    private ObjectAdapter adapter;
    OnItemViewClickedListener clickedListener;
    OnItemViewSelectedListener selectedListener;

    void setPresenter(VerticalGridPresenter presenter) {
        this.presenter = presenter;
        presenter.setOnItemViewClickedListener((itemViewHolder, item, rowViewHolder, row) -> {
            if (clickedListener != null)
                clickedListener.onItemClicked(itemViewHolder, item, rowViewHolder, row);
        });
        presenter.setOnItemViewSelectedListener((itemViewHolder, item, rowViewHolder, row) -> {
            if (selectedListener != null)
                selectedListener.onItemSelected(itemViewHolder, item, rowViewHolder, row);
        });
    }

    ObjectAdapter getAdapter() {
        return adapter;
    }

    void setAdapter(ObjectAdapter adapter) {
        this.adapter = adapter;
        if (viewHolder != null) presenter.onBindViewHolder(viewHolder, adapter);
    }

    /** Places the presenter's grid in dock and binds it to the adapter. */
    void create(ViewGroup dock) {
        viewHolder = presenter.onCreateViewHolder(dock);
        dock.addView(viewHolder.view);
        presenter.onBindViewHolder(viewHolder, adapter);
    }

    void destroy() {
        viewHolder = null;
    }

    /** The grid's view, or null while the screen has none. */
    VerticalGridView getView() {
        return viewHolder != null ? viewHolder.getGridView() : null;
    }
}
