package android.matchclub.ru.matchtv.utils;

public class UtilsMethods {

    /** A sum in roubles: 299 becomes "299 ₽". */
    public static String toPriceString(int amount) {
        return amount + " ₽";
    }
}
