package android.matchclub.ru.matchtv.rest.model.shcedule;

import android.matchclub.ru.matchtv.rest.model.OnAirSchedule;

/** A program of a channel's week. */
public class ScheduleWeek extends OnAirSchedule {
}
