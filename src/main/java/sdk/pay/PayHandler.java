/*
 * Runs the pay steps on CloudPay's HandlerThread, chosen by message code. Code 128 starts the
 * pay-param request. Code 4 opens PayExcessiveActivity once a pay URL is known. Code 32 starts the
 * status query. Any other code is ignored.
 */
package sdk.pay;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import sdk.pay.constant.PayExceptionType;
import sdk.pay.easypermissions.PayDebugLog;

final class PayHandler extends Handler {
    private CloudPay pay;

    PayHandler(CloudPay pay, Looper looper) {
        super(looper);
        this.pay = pay;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
            case 128:
                pay.requestPayParams();
                break;
            case 4:
                // The URL is set by PayParamCallback before it posts 4; if it is empty, the pay
                // can't start.
                if (!TextUtils.isEmpty(pay.payInfo.getUrl())) {
                    PayExcessiveActivity.startPayActivity(pay.activity, pay, pay.payInfo, pay.payWebView, pay.needStatusQuery);
                } else {
                    pay.notifyException(PayExceptionType.PAY_ERROR.getMessage());
                }
                break;
            case 32:                //接口查询支付状态
                // If either flag is off, nothing is sent and the status listener is never called.
                if (pay.payInfo.isStatusQueryEnabled() && pay.needStatusQuery) {
                    PayDebugLog.logDebug("doPayStatus start");
                    // Without an order id, no query is possible; status 0 is reported with the
                    // error.
                    if (TextUtils.isEmpty(pay.payInfo.getOrderId())) {
                        pay.notifyException(PayExceptionType.GET_PAY_STATUS_FAILED.getMessage());
                        pay.notifyStatus(0);
                        return;
                    }
                    // With endpoint B/api/order and order id 42, this becomes B/api/order/42.
                    String url = PayDebugLog.payStatusUrl + "/" + pay.payInfo.getOrderId();
                    PayDebugLog.logInfo("doPayStatus url = " + url);
                    pay.doGet("getPayStatus", url, new PayStatusCallback(pay));
                }
                break;
        }
    }
}
