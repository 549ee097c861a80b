package android.matchclub.ru.matchtv.rest.model;

/** The card that opens more of a list. */
public class More extends BaseObject {
}
