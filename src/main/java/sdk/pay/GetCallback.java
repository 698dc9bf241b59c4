/*
 * Bridges an OkHttp GET result to a ResponseCallback and logs the outcome under a tag. It runs on
 * OkHttp's worker thread, so ResponseCallbacks reach the UI only through notifyException and
 * notifyStatus, which post to the UI thread.
 */
package sdk.pay;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import sdk.pay.easypermissions.PayDebugLog;

final class GetCallback implements Callback {
    /**
     * Holds the tag that doGet passes, such as "getPayStatus", not the request URL.
     */
    private String url;
    private PayBase pay;
    private ResponseCallback callback;

    GetCallback(PayBase pay, String url, ResponseCallback callback) {
        this.pay = pay;
        this.url = url;
        this.callback = callback;
    }

    @Override
    public final void onFailure(Call call, IOException e) {
        PayDebugLog.logError(url + " onFailure IOException = " + e.getMessage());
        if (callback != null) {
            // A transport failure reaches the callback without the exception; only the log keeps
            // its message.
            callback.onFailure();
        }
    }

    @Override
    public final void onResponse(Call call, Response response) throws IOException {
        PayDebugLog.logError(url + " onResponse code = " + response.code());
        if (callback != null) {
            // The callback reads the body itself; the checks below only log.
            callback.onResponse(response);
        }
        if (response.body() != null) {
            if (!response.isSuccessful()) {
                PayDebugLog.logError(url + " response body = null");
            }
        } else {
            PayDebugLog.logError(url + " onResponse failure");
        }
    }
}
