/*
 * A subscription product listed on a channel or broadcast: id and name.
 */
package android.matchclub.ru.matchtv.rest.model;

public class ProductSubscribe {
    public int id;
    public String name;
}
