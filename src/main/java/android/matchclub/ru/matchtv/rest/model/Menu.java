/*
 * A menu entry holding a display name and an untyped attached object, which readers must cast
 * themselves. The lock flag goes to BaseObject, and checked starts false until setChecked changes
 * it.
 */
package android.matchclub.ru.matchtv.rest.model;

public class Menu extends BaseObject {
    private final String name;
    private final Object obj;
    private boolean checked;

    public Menu(String name, Object obj, boolean lock) {
        this.name = name;
        this.obj = obj;
        setLock(lock);
    }

    public String getName() {
        return name;
    }

    public Object getObj() {
        return obj;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
