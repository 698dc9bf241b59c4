package sdk.pay.easypermissions.host;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;

/**
 * PermissionHelper provides an abstraction to an Activity and delegates
 * the work to the appropriate methods based on the SDK.
 */
public abstract class PermissionHelper<T> {

    private T host;

    public PermissionHelper(@NonNull T host) {
        this.host = host;
    }

    /**
     * Factory method to create an concrete {@link PermissionHelper} based on the
     * Android SDK version.
     *
     * @param host Activity to use for permissions.
     * @return Correct instance to interface with the Activity.
     */
    @NonNull
    public static PermissionHelper create(Activity host) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return new LegacyPermissionHelper(host);
        } else {
            return new ActivityPermissionHelper(host);
        }
    }

    /**
     * Request permissions for this host.
     *
     * @param requestCode Request code for this permissions request.
     * @param perms       Permissions to request.
     */
    public abstract void requestPermissions(int requestCode, @NonNull String... perms);

    /**
     * Get the actual host for this PermissionHelper.
     *
     * @return Actual host being used.
     */
    @NonNull
    public final T getHost() {
        return host;
    }

    public abstract Context getContext();
}
