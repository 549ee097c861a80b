/*
 * A backend error with one message; ApiCallback also builds one from HTTP codes or exceptions.
 */
package android.matchclub.ru.matchtv.rest.model;

public class ErrorItem {
    public String message;

    public ErrorItem(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
