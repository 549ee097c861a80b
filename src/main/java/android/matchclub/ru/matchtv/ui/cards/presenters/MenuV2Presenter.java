/*
 * Binds a Menu item into the shared card: its name goes to the title view, which setText hides
 * when empty, and its checked flag becomes the card's selected state.
 */
package android.matchclub.ru.matchtv.ui.cards.presenters;

import android.matchclub.ru.matchtv.R;
import android.matchclub.ru.matchtv.rest.model.Menu;
import android.matchclub.ru.matchtv.ui.cards.presenters.base.CardPresenter;
import android.view.View;

/** A channel of the menu; the checked one stands out. */
public class MenuV2Presenter extends CardPresenter {

    @Override
    protected void bind(View card, Object item) {
        Menu menu = (Menu) item;
        setText(card, R.id.title, menu.getName());
        card.setSelected(menu.isChecked());
    }
}
