/*
 * Declares an empty response type with no fields or methods.
 */
package android.matchclub.ru.matchtv.rest.model.activate;

public class UpdateUserNameResponse {
}
