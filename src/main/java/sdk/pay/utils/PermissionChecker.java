/*
 * Checks whether the app holds WRITE_EXTERNAL_STORAGE, which CrashHandler requires before it
 * writes any log file.
 */
package sdk.pay.utils;

import android.Manifest;
import android.content.Context;

import sdk.pay.easypermissions.PayDebugLog;

/**
 * 权限检查
 */
public final class PermissionChecker {

    //  保存到本地的权限
    public static boolean hasStoragePermission(Context context) {
        return PayDebugLog.hasPermissions(context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE});
    }


}
