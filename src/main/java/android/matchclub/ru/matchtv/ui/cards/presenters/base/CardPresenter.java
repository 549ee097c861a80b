package android.matchclub.ru.matchtv.ui.cards.presenters.base;

import android.matchclub.ru.matchtv.R;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.leanback.widget.Presenter;

/** A presenter of the shared card layout; a subclass fills the card for its item. */
public abstract class CardPresenter extends Presenter {

    /** The width of a card in a grid of several columns. */
    protected static final int GRID_CARD_WIDTH_DP = 200;

    private final int widthDp;

    /** Cards as wide as their column. */
    protected CardPresenter() {
        this(0);
    }

    protected CardPresenter(int widthDp) {
        this.widthDp = widthDp;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        View card = LayoutInflater.from(parent.getContext()).inflate(R.layout.card, parent, false);
        if (widthDp > 0)
            card.getLayoutParams().width = (int) (widthDp * parent.getResources().getDisplayMetrics().density);
        return new ViewHolder(card);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object item) {
        bind(viewHolder.view, item);
    }

    protected abstract void bind(View card, Object item);

    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {
    }

    /** Shows text in the card's view id, or hides that view when there is none. */
    protected static void setText(View card, int id, CharSequence text) {
        TextView view = card.findViewById(id);
        view.setText(text);
        view.setVisibility(text == null || text.length() == 0 ? View.GONE : View.VISIBLE);
    }
}
