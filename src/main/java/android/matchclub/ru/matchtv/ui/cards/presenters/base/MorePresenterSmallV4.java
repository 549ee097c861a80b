package android.matchclub.ru.matchtv.ui.cards.presenters.base;

import android.matchclub.ru.matchtv.R;
import android.matchclub.ru.matchtv.adapters.Option;
import android.view.View;

/** The card that opens more: a load-next Option's title, or "Ещё" for a More. */
public class MorePresenterSmallV4 extends CardPresenter {

    public MorePresenterSmallV4() {
        super(GRID_CARD_WIDTH_DP);
    }

    @Override
    protected void bind(View card, Object item) {
        setText(card, R.id.title, item instanceof Option ? ((Option) item).title : "Ещё");
    }
}
