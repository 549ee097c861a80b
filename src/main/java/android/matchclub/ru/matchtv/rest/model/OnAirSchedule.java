/*
 * Keeps one broadcast's fields under the backend's names. Start, finish and server times are
 * unparsed strings. lock and type come from BaseObject.
 */
package android.matchclub.ru.matchtv.rest.model;

import java.util.List;

/** A broadcast: a program of a channel or a pay-per-view event. */
public class OnAirSchedule extends BaseObject {
    public int id;
    /**
     * id and _id are separate fields, and get_id reads only _id.
     */
    public int _id;
    public String title;
    public String subtitle;
    public String pgText;
    public String dt_start;
    public String dt_finish;
    public String server_time;
    public boolean free;
    public ChannelInfo channel;
    public Image image;
    public Offer offer;
    public Offer ppv_offer;
    public List<ProductSubscribe> products;
    public boolean subscription;

    public int get_id() {
        return _id;
    }

    public boolean isFree() {
        return free;
    }

    public String getDt_start() {
        return dt_start;
    }

    public String getDt_finish() {
        return dt_finish;
    }

    public Image getImage() {
        return image;
    }

    /**
     * A priced offer with id, name and integer amount. Both offer and ppv_offer use this shape.
     */
    public static class Offer {
        public int id;
        public String name;
        public int amount;
    }
}
