/*
 * An image reference holding only its URL, readable as field or getter.
 */
package android.matchclub.ru.matchtv.rest.model;

public class Image {
    public String url;

    public String getUrl() {
        return url;
    }
}
