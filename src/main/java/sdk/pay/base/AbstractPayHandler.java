/*
 * Base class for payment handlers that hold a URL and a context. Subclasses implement
 * onLeaveRequested and call notifyLeave to pass the leave signal to the stored callback.
 */
package sdk.pay.base;

import android.content.Context;

public abstract class AbstractPayHandler implements LeaveListener {
    protected LeaveCallback leaveCallback;
    private String url;
    protected Context context;

    public AbstractPayHandler(String url, Context context) {
        this.url = url;
        this.context = context;
    }

    public final String getUrl() {
        return url;
    }

    public final void setUrl(String url) {
        this.url = url;
    }

    /**
     * Does nothing until a callback has been assigned.
     */
    protected final void notifyLeave() {
        if (leaveCallback != null) {
            leaveCallback.prepareLeave();
        }
    }

}
