package android.matchclub.ru.matchtv.ui.cards.presenters.base;

/** A header of the channel menu. */
public class HeaderMenuPresenter extends HeaderV1Presenter {
}
