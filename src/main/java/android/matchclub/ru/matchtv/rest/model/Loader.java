/*
 * A BaseObject subtype that adds nothing beyond its lock flag and type.
 */
package android.matchclub.ru.matchtv.rest.model;

public class Loader extends BaseObject {
}
