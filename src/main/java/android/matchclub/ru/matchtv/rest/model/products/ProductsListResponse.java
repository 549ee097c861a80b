/*
 * The products answer. Each product has an id, name, logo and offers, and each offer names its
 * store, period kind and integer amount.
 */
package android.matchclub.ru.matchtv.rest.model.products;

import android.matchclub.ru.matchtv.rest.model.Image;

import java.util.List;

public class ProductsListResponse {
    public List<Product> result;

    public static class Product {
        public int id;
        public String name;
        public Image logo;
        public List<Offer> offers;
    }

    public static class Offer {
        public String store;
        public String period_kind;
        public int amount;
    }
}
