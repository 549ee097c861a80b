package android.matchclub.ru.matchtv.moxy;

import android.matchclub.ru.matchtv.R;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.leanback.widget.ObjectAdapter;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.OnItemViewSelectedListener;
import androidx.leanback.widget.VerticalGridPresenter;
import androidx.leanback.widget.VerticalGridView;

/**
 * A grid screen with a menu grid beside it, placed in rv_menu with its own presenter, adapter,
 * listeners and positions, and a network error panel (error_network_panel).
 */
public abstract class Mvp2GridFragment extends MvpGridFragmentEx {

    private VerticalGridPresenter menuPresenter;
    private VerticalGridPresenter.ViewHolder menuViewHolder;
    private ObjectAdapter menuAdapter;
    private OnItemViewClickedListener menuClickedListener;
    private OnItemViewSelectedListener menuSelectedListener;
    private View networkPanel;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        menuViewHolder = createGrid(view.findViewById(R.id.rv_menu), menuPresenter, menuAdapter);
        networkPanel = view.findViewById(R.id.error_network_panel);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        menuViewHolder = null;
    }

    public void setMenuGridPresenter(VerticalGridPresenter presenter) {
        menuPresenter = presenter;
        presenter.setOnItemViewClickedListener((itemViewHolder, item, rowViewHolder, row) -> {
            if (menuClickedListener != null)
                menuClickedListener.onItemClicked(itemViewHolder, item, rowViewHolder, row);
        });
        presenter.setOnItemViewSelectedListener((itemViewHolder, item, rowViewHolder, row) -> {
            if (menuSelectedListener != null)
                menuSelectedListener.onItemSelected(itemViewHolder, item, rowViewHolder, row);
        });
    }

    public void setMenuAdapter(ObjectAdapter adapter) {
        menuAdapter = adapter;
        if (menuViewHolder != null) menuPresenter.onBindViewHolder(menuViewHolder, adapter);
    }

    public void setMenuOnItemViewClickedListener(OnItemViewClickedListener listener) {
        menuClickedListener = listener;
    }

    public void setMenuOnItemViewSelectedListener(OnItemViewSelectedListener listener) {
        menuSelectedListener = listener;
    }

    private VerticalGridView getMenuView() {
        return menuViewHolder != null ? menuViewHolder.getGridView() : null;
    }

    public int getSelectedMenuPosition() {
        return getMenuView() != null ? getMenuView().getSelectedPosition() : -1;
    }

    /**
     * Selects position in the menu and gives the menu the focus. The selection listener hears of
     * it even when the grid's layout had already put the selection there.
     */
    public void setSelectedMenuPositionEx(int position) {
        VerticalGridView menu = getMenuView();
        if (menu == null) return;
        if (menu.getSelectedPosition() == position && menuSelectedListener != null && position < menuAdapter.size())
            menuSelectedListener.onItemSelected(null, menuAdapter.get(position), null, null);
        else
            menu.setSelectedPosition(position);
        menu.requestFocus();
    }

    /** Selects position in the grid at once, leaving the focus where it is. */
    public void setSelectedPositionWS(int position) {
        setSelectedPositionFast(position);
    }

    /** Selects position in the grid, scrolling smoothly, and gives the grid the focus. */
    public void setSelectedPositionEx(int position) {
        if (getGridView() == null) return;
        setSelectedPosition(position);
        getGridView().requestFocus();
    }

    /** Selects position in the grid at once and gives the grid the focus. */
    public void setSelectedPositionExWS(int position) {
        if (getGridView() == null) return;
        setSelectedPositionFast(position);
        getGridView().requestFocus();
    }

    public void showNetworkError(String message) {
        if (networkPanel != null) networkPanel.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideError() {
        super.hideError();
        if (networkPanel != null) networkPanel.setVisibility(View.GONE);
    }
}
