/*
 * Fills a grid-width card from a ShelveData item. The title goes through setText, and the image
 * loads with Glide from the item's image URL. back_img appears both when there is no URL and when
 * Glide fails to load it.
 */
package android.matchclub.ru.matchtv.ui.cards.presenters.channel;

import android.matchclub.ru.matchtv.R;
import android.matchclub.ru.matchtv.rest.model.shelves.ShelveData;
import android.matchclub.ru.matchtv.ui.cards.presenters.base.CardPresenter;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/** A shelf item: its image (or the placeholder) and title. */
public class VideoSmallV3Presenter extends CardPresenter {

    public VideoSmallV3Presenter() {
        super(GRID_CARD_WIDTH_DP);
    }

    @Override
    protected void bind(View card, Object item) {
        ShelveData.Data data = ((ShelveData) item).data;
        setText(card, R.id.title, data.title);
        ImageView image = card.findViewById(R.id.image);
        image.setVisibility(View.VISIBLE);
        // Example: an image whose URL is "" takes the else branch and shows back_img directly,
        // with no Glide request.
        if (data.image != null && !TextUtils.isEmpty(data.image.getUrl()))
            Glide.with(image.getContext()).load(data.image.getUrl()).error(R.drawable.back_img).into(image);
        else
            image.setImageResource(R.drawable.back_img);
    }
}
