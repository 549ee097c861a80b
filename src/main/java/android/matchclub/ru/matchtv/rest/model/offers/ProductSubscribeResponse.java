/*
 * Declares an empty response type holding no fields or methods.
 */
package android.matchclub.ru.matchtv.rest.model.offers;

public class ProductSubscribeResponse {
}
