/*
 * Model for one row of the component list: its type, its class name with the derived simple name,
 * the actions text, and the disabled and flagged states that the renderers read.
 */
package cc.teltevik.app.systemhelper.adapter;

public class ComponentInfo {
    public static final int BROADCAST = 1;
    public static final int CATALOG = 2;
    /**
     * A new object has type 0 until setType is called, so it renders as a service by default.
     */
    public static final int SERVICE = 0;

    /**
     * service, broadcast, catalog
     */
    private int type;


    /**
     * Fully qualified class name
     */
    private String className;


    /**
     * like: MainActivity
     */
    private String simpleName;

    /**
     * Available in Broadcast
     */
    private String actions;

    private boolean disabled;

    private boolean flagged;

    public String getClassName() {
        return className;
    }

    /**
     * className must be non-null. The simple name is the part after the last dot:
     * com.example.PushService gives PushService. A name without dots is kept whole, and a trailing
     * dot gives an empty string.
     */
    public void setClassName(String className) {
        this.className = className;
        setSimpleName(className.contains(".") ? className.substring(className.lastIndexOf(".") + 1) : className);
    }

    public String getSimpleName() {
        return simpleName;
    }

    /**
     * Private, so the simple name changes only through setClassName and stays in step with the
     * class name.
     */
    private void setSimpleName(String simpleName) {
        this.simpleName = simpleName;
    }

    public boolean isDisabled() {
        return disabled;
    }

    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return className;
    }

    public String getActions() {
        return actions;
    }

    public void setActions(String actions) {
        this.actions = actions;
    }

    public boolean isFlagged() {
        return flagged;
    }

    public void setFlagged(boolean flagged) {
        this.flagged = flagged;
    }
}
