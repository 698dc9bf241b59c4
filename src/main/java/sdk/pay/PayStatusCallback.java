/*
 * Parses the reply to the status GET and turns it into a numeric status for the listener set by
 * getPayStatus. It expects JSON with string fields "flag" and "msg". The parsed flag is passed on
 * as-is. Failure paths report status 2 and then an error message. An empty body reports only the
 * error.
 */
package sdk.pay;

import android.text.TextUtils;

import java.io.IOException;

import okhttp3.Response;

import org.json.JSONObject;

import sdk.pay.constant.PayExceptionType;
import sdk.pay.easypermissions.PayDebugLog;
import sdk.pay.utils.CrashHandler;

final class PayStatusCallback implements ResponseCallback {
    private CloudPay pay;

    PayStatusCallback(CloudPay pay) {
        this.pay = pay;
    }

    @Override
    public final void onFailure() {
        // Status 2 goes out before the error, so the listener sees the failure first.
        pay.notifyStatus(2);
        pay.notifyException(PayExceptionType.GET_PAY_STATUS_FAILED.getMessage());
    }

    @Override
    public final void onResponse(Response response) throws IOException {
        if (response.body() != null) {
            // string() consumes the body, so it is read once here.
            String result = response.body().string();
            PayDebugLog.logInfo("getPayStatus onResponse result = " + result);
            if (response.isSuccessful()) {
                try {
                    // Empty text reports only GET_PAY_STATUS_FAILED; the status listener hears
                    // nothing on this path.
                    if (!TextUtils.isEmpty(result)) {
                        JSONObject json = new JSONObject(result);
                        // Both fields must exist; a missing one throws into the catch, which
                        // reports status 2.
                        String flag = json.getString("flag");
                        String msg = json.getString("msg");
                        PayDebugLog.logWarn("flag = " + flag + " msg = " + msg);
                        // Any numeric flag is passed through. For example, "1" gives status 1. A
                        // non-numeric flag throws NumberFormatException and becomes status 2 in
                        // the catch.
                        pay.notifyStatus(Integer.parseInt(flag));
                        // Only "1" counts as success; the rest of this branch just logs.
                        if (flag.equals("1")) {
                            PayDebugLog.logMessage("getPayStatus onResponse success");
                        } else {
                            PayDebugLog.logDebug("getPayStatus onResponse failure");
                            PayDebugLog.logMessage("getPayStatus onResponse failure response = " + msg);
                        }
                    } else {
                        pay.notifyException(PayExceptionType.GET_PAY_STATUS_FAILED.getMessage());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    PayDebugLog.logMessage("getPayStatus onResponse failure with error = " + e.getMessage());
                    pay.notifyStatus(2);
                    pay.notifyException(PayExceptionType.RETURN_ERROR_DATA.getMessage());
                    CrashHandler.getInstance().logMessage("getPayStatus onResponse failure with error = " + e.getMessage());
                }
            } else {
                // A non-2xx reply counts as a failed status and a connection error.
                pay.notifyStatus(2);
                pay.notifyException(PayExceptionType.SERVER_CONNECTION_EXCEPTION.getMessage());
            }
        } else {
            pay.notifyStatus(2);
            pay.notifyException(PayExceptionType.SERVER_CONNECTION_EXCEPTION.getMessage());
        }
    }
}
