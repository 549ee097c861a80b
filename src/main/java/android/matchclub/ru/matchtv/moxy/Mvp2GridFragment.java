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

    private final GridDock menu = new GridDock();
    private View networkPanel;
    /**
     * Set when the menu's items change: the grid's own selection among the new items is not
     * passed on until the screen picks a position with setSelectedMenuPositionEx.
     */
    private boolean menuHeld;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        menu.create(view.findViewById(R.id.rv_menu));
        networkPanel = view.findViewById(R.id.error_network_panel);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        menu.destroy();
    }

    public void setMenuGridPresenter(VerticalGridPresenter presenter) {
        menu.setPresenter(presenter);
    }

    public void setMenuAdapter(ObjectAdapter adapter) {
        menu.setAdapter(adapter);
        adapter.registerObserver(new ObjectAdapter.DataObserver() {
            @Override
            public void onChanged() {
                menuHeld = true;
            }
        });
    }

    public void setMenuOnItemViewClickedListener(OnItemViewClickedListener listener) {
        menu.clickedListener = listener;
    }

    public void setMenuOnItemViewSelectedListener(OnItemViewSelectedListener listener) {
        menu.selectedListener = (itemViewHolder, item, rowViewHolder, row) -> {
            if (!menuHeld) listener.onItemSelected(itemViewHolder, item, rowViewHolder, row);
        };
    }

    public int getSelectedMenuPosition() {
        return menu.getView() != null ? menu.getView().getSelectedPosition() : -1;
    }

    /**
     * Selects position in the menu, hands the selection listener that item at once, ending the
     * hold of a change of items, and gives the menu the focus.
     */
    public void setSelectedMenuPositionEx(int position) {
        VerticalGridView view = menu.getView();
        if (view == null) return;
        menuHeld = false;
        view.setSelectedPosition(position);
        if (menu.selectedListener != null && position < menu.getAdapter().size())
            menu.selectedListener.onItemSelected(null, menu.getAdapter().get(position), null, null);
        view.requestFocus();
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
