package android.matchclub.ru.matchtv.ui.cards.presenters.base;

import android.matchclub.ru.matchtv.R;
import android.matchclub.ru.matchtv.adapters.Option;
import android.view.View;

/** An Option's title and subtitle, such as the empty list's card; anything else shows blank. */
public class EmptyMarginLinePresenter extends CardPresenter {

    public EmptyMarginLinePresenter() {
        super(GRID_CARD_WIDTH_DP);
    }

    @Override
    protected void bind(View card, Object item) {
        Option option = item instanceof Option ? (Option) item : null;
        setText(card, R.id.title, option != null ? option.title : "");
        setText(card, R.id.time, option != null ? option.subtitle : "");
    }
}
