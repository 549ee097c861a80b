/*
 * A channel as the backend sends it: id, title, paid flag and its subscription products.
 */
package android.matchclub.ru.matchtv.rest.model;

import java.util.List;

public class ChannelInfo {
    public int id;
    public String title;
    public boolean paid;
    public List<ProductSubscribe> products;

    public int getId() {
        return id;
    }

    public boolean isPaid() {
        return paid;
    }
}
