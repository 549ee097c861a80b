package android.matchclub.ru.matchtv.rest.model;

/** The answer of a channel or pay-per-view check. */
public class CheckResultV5 {
    public Result result;

    public static class Result {
        public OnAirSchedule event;
        public ChannelInfo channel;
        public boolean purchased;
    }
}
