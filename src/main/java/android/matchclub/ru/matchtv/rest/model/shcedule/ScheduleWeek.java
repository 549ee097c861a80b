package android.matchclub.ru.matchtv.rest.model.shcedule;

import android.matchclub.ru.matchtv.rest.model.BaseObject;

/** A program of a channel's week. */
public class ScheduleWeek extends BaseObject {
    public String dt_start;
    public String dt_finish;
    public String title;

    public String getDt_start() {
        return dt_start;
    }

    public String getDt_finish() {
        return dt_finish;
    }
}
