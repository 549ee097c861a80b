/*
 * A BaseObject row carrying only a text fixed at construction.
 */
package android.matchclub.ru.matchtv.rest.model;

public class TimeHeader extends BaseObject {
    private final String text;

    public TimeHeader(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
