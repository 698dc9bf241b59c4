/*
 * Bridges an OkHttp POST result to a ResponseCallback and logs the outcome. It runs on OkHttp's
 * worker thread, so ResponseCallbacks reach the UI only through notifyException and notifyStatus,
 * which post to the UI thread.
 */
package sdk.pay;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import sdk.pay.easypermissions.PayDebugLog;

final class PostCallback implements Callback {
    private PayBase pay;
    private ResponseCallback callback;

    PostCallback(PayBase pay, ResponseCallback callback) {
        this.pay = pay;
        this.callback = callback;
    }

    @Override
    public final void onFailure(Call call, IOException e) {
        PayDebugLog.logError( " onFailure IOException = " + e.getMessage());
        if (callback != null) {
            // The callback is told without the exception; only the log keeps its message.
            callback.onFailure();
        }
    }

    @Override
    public final void onResponse(Call call, Response response) throws IOException {
        PayDebugLog.logError(" onResponse code = " + response.code());
        if (callback != null) {
            // The callback reads the body itself; the checks below only log.
            callback.onResponse(response);
        }
        if (response.body() != null) {
            if (!response.isSuccessful()) {
                PayDebugLog.logError( " response body = null");
            }
        } else {
            PayDebugLog.logError( " onResponse failure");
        }
    }
}
