/*
 * Builds a grid screen from a subclass's layout. onCreateView inflates getLayoutResourceId, and a
 * GridDock creates and binds the grid inside rv_grid. The presenter, adapter and listener setters
 * all route through that GridDock. The grid view exists only between onCreateView and
 * onDestroyView, so outside that span the selection methods do nothing or return -1. Progress and
 * error views are looked up by id and may be absent from a layout; the show and hide methods check
 * for that.
 */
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

    private final GridDock grid = new GridDock();
    private View progress;
    private View errorPanel;
    private TextView errorMessage;
    private Button btnRetry;

    public abstract int getLayoutResourceId();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutResourceId(), container, false);
        // setGridPresenter must be called before this, because GridDock.create asks the presenter
        // for its view holder. An adapter set later is bound at that time by setAdapter.
        grid.create(view.findViewById(R.id.rv_grid));
        progress = view.findViewById(R.id.progress);
        errorPanel = view.findViewById(R.id.error_panel);
        errorMessage = view.findViewById(R.id.error_message);
        btnRetry = view.findViewById(R.id.btnRetry);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the view holder makes later setAdapter calls only store the adapter.
        // getGridView then returns null until the view is made again.
        grid.destroy();
    }

    public void setGridPresenter(VerticalGridPresenter presenter) {
        grid.setPresenter(presenter);
    }

    public ObjectAdapter getAdapter() {
        return grid.getAdapter();
    }

    public void setAdapter(ObjectAdapter adapter) {
        grid.setAdapter(adapter);
    }

    public void setOnItemViewClickedListener(OnItemViewClickedListener listener) {
        grid.clickedListener = listener;
    }

    public OnItemViewSelectedListener getOnItemViewSelectedListener() {
        return grid.selectedListener;
    }

    public void setOnItemViewSelectedListener(OnItemViewSelectedListener listener) {
        grid.selectedListener = listener;
    }

    protected VerticalGridView getGridView() {
        return grid.getView();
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
        // Only errorPanel is checked, so a layout that has error_panel must also hold
        // error_message and btnRetry, which are used without checks. Focus moves to retry so that
        // the next confirm press triggers it.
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
