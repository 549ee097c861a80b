/*
 * Shows a TimeHeader's text in the inflated card_header layout. The bind casts the holder's view
 * straight to TextView, so the layout's root must be one. Any item that is not a TimeHeader fails
 * with a ClassCastException. There is nothing to release on unbind.
 */
package android.matchclub.ru.matchtv.ui.cards.presenters.base;

import android.matchclub.ru.matchtv.R;
import android.matchclub.ru.matchtv.rest.model.TimeHeader;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.leanback.widget.Presenter;

/** A header's text; it takes no focus. */
public class HeaderV1Presenter extends Presenter {

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.card_header, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object item) {
        ((TextView) viewHolder.view).setText(((TimeHeader) item).getText());
    }

    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {
    }
}
