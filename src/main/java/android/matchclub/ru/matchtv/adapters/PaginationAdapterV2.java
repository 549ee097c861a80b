package android.matchclub.ru.matchtv.adapters;

import androidx.leanback.widget.ArrayObjectAdapter;

import java.util.List;

/** A list shown page by page, with a load-next card after the items or an empty card instead. */
public class PaginationAdapterV2 extends ArrayObjectAdapter {

    public void addAllItems(List<?> items) {
        addAll(size(), items);
    }

    public void showLoadNextCard() {
        add(new Option(Option.LOAD_NEXT, "Показать ещё", ""));
    }

    public void removeLoadNextCard() {
        removeOptions(Option.LOAD_NEXT);
    }

    public void showEmptyCard(String title, String subtitle) {
        add(new Option(Option.EMPTY, title, subtitle));
    }

    public void removeEmptyCard() {
        removeOptions(Option.EMPTY);
    }

    private void removeOptions(int type) {
        for (int i = size() - 1; i >= 0; i--)
            if (get(i) instanceof Option && ((Option) get(i)).type == type) removeItems(i, 1);
    }
}
