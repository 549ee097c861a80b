package android.matchclub.ru.matchtv.rest.model;

/** A channel of the menu and whether the user has purchased it. */
public class OnAirItem {
    public ChannelInfo channel;
    public boolean purchased;

    public ChannelInfo getChannel() {
        return channel;
    }
}
