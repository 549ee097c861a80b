package android.matchclub.ru.matchtv.rest.model.vitrina;

import java.util.List;

/** A vitrina broadcast: its links by client. */
public class VitrinaItem {
    public int id;
    public List<Client> clients;

    public static class Client {
        public String name;
        public String link;
    }
}
