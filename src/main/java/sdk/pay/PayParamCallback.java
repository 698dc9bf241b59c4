/*
 * Parses the reply to the pay-param POST. It expects JSON with a boolean "Flag", a string "Url"
 * and an optional "Action". On success, it stores the URL and action in the pay info and posts
 * message 4 so PayHandler opens the pay screen. Every other outcome reports one error type through
 * notifyException and sends no message.
 */
package sdk.pay;

import android.text.TextUtils;

import java.io.IOException;

import okhttp3.Response;

import org.json.JSONObject;

import sdk.pay.constant.PayExceptionType;
import sdk.pay.easypermissions.PayDebugLog;
import sdk.pay.utils.CrashHandler;

final class PayParamCallback implements ResponseCallback {
    private CloudPay pay;

    PayParamCallback(CloudPay pay) {
        this.pay = pay;
    }

    @Override
    public final void onFailure() {
        // Network failure: only the exception callback is told, and no message is posted.
        pay.notifyException(PayExceptionType.GET_PAY_PARAM_FAILED.getMessage());
    }

    @Override
    public final void onResponse(Response response) throws IOException {
        if (response.body() != null) {
            // string() consumes the body, so it is read once here and reused.
            String result = response.body().string();
            PayDebugLog.logInfo("getPayParam onResponse result = " + result);
            if (response.isSuccessful()) {
                try {
                    // Empty or malformed text fails to parse and lands in the catch, which reports
                    // RETURN_ERROR_DATA.
                    JSONObject object = new JSONObject(result);
                    if (!TextUtils.isEmpty(result)) {
                        // A missing or non-boolean "Flag", or a missing "Url", throws and is
                        // handled by the catch.
                        boolean flag = object.getBoolean("Flag");
                        if (flag) {
                            String url = object.getString("Url");
                            pay.payInfo.setUrl(url);

                            // opt returns null when the key is absent, so a reply without "Action"
                            // leaves the stored action unchanged.
                            if (object.opt("Action") != null) {
                                String action = object.getString("Action");
                                pay.payInfo.setAction(action);
                            }
                            // Code 4 makes PayHandler open PayExcessiveActivity on the handler
                            // thread.
                            pay.sendMessage(4);
                        } else {
                            // The server answered but refused the order.
                            pay.notifyException(PayExceptionType.GET_PAY_PARAM_FAILED.getMessage());
                        }
                    } else {
                        pay.notifyException(PayExceptionType.RETURN_ERROR_DATA.getMessage());
                        PayDebugLog.logInfo("doGetParams msg is null");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    PayDebugLog.logMessage("getPayParams onResponse exception = " + e.getMessage());
                    pay.notifyException(PayExceptionType.RETURN_ERROR_DATA.getMessage());
                    CrashHandler.getInstance().logMessage("getPayParams onResponse exception = " + e.getMessage());
                }
            } else {
                // A non-2xx reply is treated as a server connection problem.
                pay.notifyException(PayExceptionType.SERVER_CONNECTION_EXCEPTION.getMessage());
            }
        } else {
            pay.notifyException(PayExceptionType.SERVER_CONNECTION_EXCEPTION.getMessage());
        }
    }
}
