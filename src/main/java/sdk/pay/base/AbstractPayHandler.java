package sdk.pay.base;

import android.content.Context;

public abstract class AbstractPayHandler implements LeaveListener {
    protected LeaveCallback leaveCallback;
    private String name;
    protected Context context;

    public AbstractPayHandler(String name, Context context) {
        this.name = name;
        this.context = context;
    }

    public final String getName() {
        return name;
    }

    public final void setName(String name) {
        this.name = name;
    }

    /**
     * Does nothing when no callback has been assigned.
     */
    protected final void notifyLeave() {
        if (leaveCallback != null) {
            leaveCallback.prepareLeave();
        }
    }

}
