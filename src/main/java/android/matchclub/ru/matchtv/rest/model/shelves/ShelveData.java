package android.matchclub.ru.matchtv.rest.model.shelves;

import android.matchclub.ru.matchtv.rest.model.Image;

/** One item of a shelf: type "video", "ppv", "vitrina" or "channel". */
public class ShelveData {
    public String type;
    public Data data;

    public static class Data {
        public int id;
        public String title;
        public Image image;
    }
}
