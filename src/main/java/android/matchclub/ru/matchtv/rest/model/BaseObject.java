package android.matchclub.ru.matchtv.rest.model;

/** An item of a menu or grid: lock follows the selected channel, type is the card's status. */
public class BaseObject {
    private boolean lock;
    private int type;

    public boolean isLock() {
        return lock;
    }

    public void setLock(boolean lock) {
        this.lock = lock;
    }

    public int getObjectType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
