package android.matchclub.ru.matchtv.rest.model.shelves;

import android.matchclub.ru.matchtv.rest.model.vitrina.VitrinaItem;

import java.util.ArrayList;
import java.util.List;

/** A page of a shelf's items, with the vitrina items among them. */
public class ShelveDataResponse {
    public List<ShelveData> result;
    public Vitrina vitrina;

    public static class Vitrina {
        public ArrayList<VitrinaItem> result;
    }
}
