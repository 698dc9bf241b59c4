/*
 * Holds three kinds of SDK state: static log helpers, each writing under the PaySdk tag, plus a
 * Toast helper; static server addresses shared by the SDK; and per-instance pay information for
 * one payment. isStatusQueryEnabled turns true only after load has set a merchant code. The url,
 * action and launched flag are plain fields that the pay flow sets and reads. requestPermissions
 * asks only for what is missing, choosing between the settings dialog and a system request through
 * PermissionHelper.
 */
package sdk.pay.easypermissions;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Parcel;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.widget.Toast;

import java.io.Closeable;
import java.io.IOException;

import sdk.pay.easypermissions.host.PermissionHelper;

/**
 * The SDK's log, the server's addresses, the pay information of one payment and the permission
 * requests.
 */
public final class PayDebugLog {
    private static final String TAG = "PaySdk";

    /**
     * the server's addresses, set by CloudPay
     */
    public static String baseUrl;
    /**
     * Static, so one value is shared by every PayUtil in the process.
     */
    public static String payParamUrl;
    public static String payStatusUrl;

    /**
     * Null until load runs; it gates status queries.
     */
    private String merchantCode;
    /**
     * Stays null when load gets only one value; PayUtilTest shows a status query without an order
     * id sends nothing and reports status 0.
     */
    private String orderId;
    private String url;
    private String action;
    private boolean payLaunched;

    /**
     * logInfo, logMessage and info all log at info level; the other helpers pair up the same way
     * for debug, warn and error.
     */
    public static void logInfo(String msg) {
        Log.i(TAG, msg);
    }

    public static void logWarn(String msg) {
        Log.w(TAG, msg);
    }

    public static void logDebug(String msg) {
        Log.d(TAG, msg);
    }

    public static void logError(String msg) {
        Log.e(TAG, msg);
    }

    public static void logMessage(String msg) {
        Log.i(TAG, msg);
    }

    public static void log(String msg) {
        Log.d(TAG, msg);
    }

    public static void info(String msg) {
        Log.i(TAG, msg);
    }

    public static void debug(String msg) {
        Log.d(TAG, msg);
    }

    public static void warn(String msg) {
        Log.w(TAG, msg);
    }

    public static void error(String msg) {
        Log.e(TAG, msg);
    }

    /**
     * show the message as a short Toast
     */
    public static void showMessage(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * load the pay param
     *
     * @param params the checked user code as the merchant code, then the order id if given
     */
    public void load(String... params) {
        // params must hold at least one value, else params[0] throws
        // ArrayIndexOutOfBoundsException; an orderId loaded earlier is kept when only the merchant
        // code is passed.
        merchantCode = params[0];
        if (params.length > 1) {
            orderId = params[1];
        }
    }

    public boolean isStatusQueryEnabled() {
        // True once load has run with a non-null first value.
        return merchantCode != null;
    }

    public String getMerchantCode() {
        return merchantCode;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public boolean isPayLaunched() {
        return payLaunched;
    }

    public void setPayLaunched(boolean payLaunched) {
        this.payLaunched = payLaunched;
    }

    /**
     * @return whether every permission is granted
     */
    public static boolean hasPermissions(Context context, String... perms) {
        // Stops at the first permission not granted; with no perms the loop is skipped and true is
        // returned.
        for (String perm : perms) {
            if (ContextCompat.checkSelfPermission(context, perm) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Asks for the permissions. Once the user has refused, the dialog leads to the app's settings
     * page instead.
     */
    public static void requestPermissions(Activity host, String rationale, int positiveButton,
                                          int negativeButton, int requestCode, String... perms) {
        // Nothing is asked when every permission is already held.
        if (hasPermissions(host, perms)) {
            return;
        }
        for (String perm : perms) {
            // shouldShowRequestPermissionRationale is true for a permission the user refused
            // before, so the first such permission opens the settings dialog instead of the system
            // prompt.
            if (ActivityCompat.shouldShowRequestPermissionRationale(host, perm)) {
                // The dialog is built through its Parcelable CREATOR: the values go in the order
                // createFromParcel reads them, and setDataPosition(0) rewinds before reading.
                Parcel parcel = Parcel.obtain();
                parcel.writeString(rationale);
                parcel.writeString(null);
                parcel.writeString(host.getString(positiveButton));
                parcel.writeString(host.getString(negativeButton));
                parcel.writeInt(requestCode);
                parcel.setDataPosition(0);
                AppSettingsDialog dialog = AppSettingsDialog.CREATOR.createFromParcel(parcel);
                // The Parcel is returned to the pool once the dialog has been read from it.
                parcel.recycle();
                dialog.setContext(host);
                dialog.setHost(host);
                dialog.show();
                return;
            }
        }
        // Reached only when no permission needs a rationale.
        PermissionHelper.create(host).requestPermissions(requestCode, perms);
    }

    public static void closeQuietly(Closeable closeable) {
        // Null is ignored, and an IOException from close is swallowed.
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException ignored) {
            // nothing to do
        }
    }
}
