package android.matchclub.ru.matchtv.adapters;

/** A card of a paginated list: LOAD_NEXT opens the next page, EMPTY says there is nothing. */
public class Option {
    public static final int LOAD_NEXT = 2;
    public static final int EMPTY = 3;

    public final int type;
    public final String title;
    public final String subtitle;

    public Option(int type, String title, String subtitle) {
        this.type = type;
        this.title = title;
        this.subtitle = subtitle;
    }
}
