package sdk.pay.easypermissions.host;

import android.content.Context;
import android.support.annotation.NonNull;

/**
 * LegacyPermissionHelper is used before Android M, where permissions are never
 * requested at runtime, so this helper will never actually request any permissions.
 */
final class LegacyPermissionHelper extends PermissionHelper<Object> {

    public LegacyPermissionHelper(Object host) {
        super(host);
    }

    @Override
    public void requestPermissions(int requestCode, @NonNull String... perms) {
        throw new IllegalStateException("Should never be requesting permissions on API < 23!");
    }

    @Override
    public Context getContext() {
        return null;
    }
}
