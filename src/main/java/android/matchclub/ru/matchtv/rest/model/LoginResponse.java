/*
 * Declares an empty response type that carries no data.
 */
package android.matchclub.ru.matchtv.rest.model;

public class LoginResponse {
}
