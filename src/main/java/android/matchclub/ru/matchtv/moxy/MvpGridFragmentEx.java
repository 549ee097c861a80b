package android.matchclub.ru.matchtv.moxy;

import android.matchclub.ru.matchtv.R;
import android.matchclub.ru.matchtv.ui.base.BaseFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.leanback.widget.ObjectAdapter;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.OnItemViewSelectedListener;
import androidx.leanback.widget.VerticalGridPresenter;
import androidx.leanback.widget.VerticalGridView;

/**
 * A grid screen: the layout of getLayoutResourceId with the grid presenter's view placed in
 * rv_grid, bound to the adapter, with click and selection listeners, a progress view and an error
 * panel (error_panel with error_message and btnRetry).
 */
public abstract class MvpGridFragmentEx extends BaseFragment {

    private VerticalGridPresenter gridPresenter;
    private VerticalGridPresenter.ViewHolder gridViewHolder;
    private ObjectAdapter adapter;
    private OnItemViewClickedListener onItemViewClickedListener;
    private OnItemViewSelectedListener onItemViewSelectedListener;
    private View progress;
    private View errorPanel;
    private TextView errorMessage;
    private Button btnRetry;

    public abstract int getLayoutResourceId();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutResourceId(), container, false);
        gridViewHolder = createGrid(view.findViewById(R.id.rv_grid), gridPresenter, adapter);
        progress = view.findViewById(R.id.progress);
        errorPanel = view.findViewById(R.id.error_panel);
        errorMessage = view.findViewById(R.id.error_message);
        btnRetry = view.findViewById(R.id.btnRetry);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        gridViewHolder = null;
    }

    /** Places the presenter's grid in dock and binds it to adapter. */
    static VerticalGridPresenter.ViewHolder createGrid(ViewGroup dock, VerticalGridPresenter presenter, ObjectAdapter adapter) {
        VerticalGridPresenter.ViewHolder holder = presenter.onCreateViewHolder(dock);
        dock.addView(holder.view);
        presenter.onBindViewHolder(holder, adapter);
        return holder;
    }

    public void setGridPresenter(VerticalGridPresenter presenter) {
        gridPresenter = presenter;
        presenter.setOnItemViewClickedListener((itemViewHolder, item, rowViewHolder, row) -> {
            if (onItemViewClickedListener != null)
                onItemViewClickedListener.onItemClicked(itemViewHolder, item, rowViewHolder, row);
        });
        presenter.setOnItemViewSelectedListener((itemViewHolder, item, rowViewHolder, row) -> {
            if (onItemViewSelectedListener != null)
                onItemViewSelectedListener.onItemSelected(itemViewHolder, item, rowViewHolder, row);
        });
    }

    public ObjectAdapter getAdapter() {
        return adapter;
    }

    public void setAdapter(ObjectAdapter adapter) {
        this.adapter = adapter;
        if (gridViewHolder != null) gridPresenter.onBindViewHolder(gridViewHolder, adapter);
    }

    public void setOnItemViewClickedListener(OnItemViewClickedListener listener) {
        onItemViewClickedListener = listener;
    }

    public OnItemViewSelectedListener getOnItemViewSelectedListener() {
        return onItemViewSelectedListener;
    }

    public void setOnItemViewSelectedListener(OnItemViewSelectedListener listener) {
        onItemViewSelectedListener = listener;
    }

    protected VerticalGridView getGridView() {
        return gridViewHolder != null ? gridViewHolder.getGridView() : null;
    }

    public int getSelectedPosition() {
        return getGridView() != null ? getGridView().getSelectedPosition() : -1;
    }

    /** Moves the selection to position, scrolling smoothly. */
    public void setSelectedPosition(int position) {
        if (getGridView() != null) getGridView().setSelectedPositionSmooth(position);
    }

    /** Moves the selection to position at once. */
    public void setSelectedPositionFast(int position) {
        if (getGridView() != null) getGridView().setSelectedPosition(position);
    }

    public void showProgress() {
        if (progress != null) progress.setVisibility(View.VISIBLE);
    }

    public void hideProgress() {
        if (progress != null) progress.setVisibility(View.GONE);
    }

    public void showError(String message) {
        if (errorPanel == null) return;
        errorMessage.setText(message);
        errorPanel.setVisibility(View.VISIBLE);
        btnRetry.requestFocus();
    }

    public void hideError() {
        if (errorPanel != null) errorPanel.setVisibility(View.GONE);
    }

    public Button getBtnRetry() {
        return btnRetry;
    }
}
