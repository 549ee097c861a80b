package android.matchclub.ru.matchtv.ui.cards.presenters.schedule;

import android.matchclub.ru.matchtv.R;
import android.matchclub.ru.matchtv.rest.model.shcedule.ScheduleWeek;
import android.matchclub.ru.matchtv.ui.cards.presenters.base.CardPresenter;
import android.matchclub.ru.matchtv.utils.DateUtilsEx;
import android.view.View;

/** A program's time and title; an unavailable one (252) is dimmed. */
public class ScheduleWPresenter extends CardPresenter {

    static final int UNAVAILABLE = 252;

    @Override
    protected void bind(View card, Object item) {
        ScheduleWeek program = (ScheduleWeek) item;
        long start = DateUtilsEx.getCorrectDateInMillis(program.getDt_start());
        long end = DateUtilsEx.getCorrectDateInMillis(program.getDt_finish());
        setText(card, R.id.time, DateUtilsEx.getCorrectedDate("HH:mm", start) + " – " + DateUtilsEx.getCorrectedDate("HH:mm", end));
        setText(card, R.id.title, program.title);
        card.setAlpha(program.getObjectType() == UNAVAILABLE ? 0.5f : 1f);
        card.findViewById(R.id.progress).setVisibility(View.GONE);
    }
}
