/*
 * Declares an empty type that carries no fields or behaviour.
 */
package android.matchclub.ru.matchtv.rest.model.init;

public class Init {
}
