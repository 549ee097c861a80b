package android.matchclub.ru.matchtv.ui.cards.presenters.channel;

/** A channel of a shelf, shown as its other items are. */
public class ChannelV3Presenter extends VideoSmallV3Presenter {
}
