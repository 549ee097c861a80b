package android.matchclub.ru.matchtv.ui.cards.presenters.schedule;

import android.matchclub.ru.matchtv.R;
import android.matchclub.ru.matchtv.rest.model.shcedule.ScheduleWeek;
import android.matchclub.ru.matchtv.ui.cards.presenters.base.CardPresenter;
import android.matchclub.ru.matchtv.utils.DateUtilsEx;
import android.view.View;

/** A program's time and title, dimmed for an unavailable one (252). */
public class ScheduleWPresenter extends CardPresenter {

    static final int UNAVAILABLE = 252;

    @Override
    protected void bind(View card, Object item) {
        ScheduleWeek program = (ScheduleWeek) item;
        long start = DateUtilsEx.getCorrectDateInMillis(program.getDt_start());
        long end = DateUtilsEx.getCorrectDateInMillis(program.getDt_finish());
        setText(card, R.id.time, DateUtilsEx.getCorrectedDate("HH:mm", start) + " – " + DateUtilsEx.getCorrectedDate("HH:mm", end));
        setText(card, R.id.title, program.title);
        // The texts, not the card: the grid's add animation sets the card's own alpha back to 1.
        float alpha = program.getObjectType() == UNAVAILABLE ? 0.5f : 1f;
        card.findViewById(R.id.time).setAlpha(alpha);
        card.findViewById(R.id.title).setAlpha(alpha);
        card.findViewById(R.id.progress).setVisibility(View.GONE);
    }
}
