package android.matchclub.ru.matchtv.ui.cards.presenters.base;

import android.matchclub.ru.matchtv.R;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.leanback.widget.Presenter;

/** A presenter of the shared card layout; a subclass fills the card for its item. */
public abstract class CardPresenter extends Presenter {

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.card, parent, false));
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
