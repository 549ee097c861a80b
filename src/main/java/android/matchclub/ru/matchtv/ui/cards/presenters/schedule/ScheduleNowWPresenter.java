/*
 * Adds a progress bar to the schedule card of the program on air. The base bind hides the bar;
 * this then computes the elapsed share and shows the bar again.
 */
package android.matchclub.ru.matchtv.ui.cards.presenters.schedule;

import android.matchclub.ru.matchtv.R;
import android.matchclub.ru.matchtv.rest.model.shcedule.ScheduleWeek;
import android.matchclub.ru.matchtv.utils.DateUtilsEx;
import android.view.View;
import android.widget.ProgressBar;

/** The program on air: its card with the elapsed share of it as progress. */
public class ScheduleNowWPresenter extends ScheduleWPresenter {

    @Override
    protected void bind(View card, Object item) {
        super.bind(card, item);
        ScheduleWeek program = (ScheduleWeek) item;
        long start = DateUtilsEx.getCorrectDateInMillis(program.getDt_start());
        long end = DateUtilsEx.getCorrectDateInMillis(program.getDt_finish());
        ProgressBar progress = card.findViewById(R.id.progress);
        progress.setMax(100);
        // Percentage elapsed: for a 60-minute program 15 minutes in, 15·60000·100 / (60·60000) =
        // 25. A zero or negative duration shows 0 instead of dividing by zero.
        progress.setProgress(end > start ? (int) ((System.currentTimeMillis() - start) * 100 / (end - start)) : 0);
        progress.setVisibility(View.VISIBLE);
    }
}
