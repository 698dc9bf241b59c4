/*
 * Delivers an error on the UI thread: it calls the pay callback when one is set, and then always
 * shows the message on the pay activity.
 */
package sdk.pay;

import sdk.pay.easypermissions.PayDebugLog;

final class ExceptionNotifier implements Runnable {
    private PayBase pay;
    private String error;

    ExceptionNotifier(PayBase pay, String msg) {
        this.pay = pay;
        this.error = msg;
    }

    @Override
    public final void run() {
        if (pay.callback != null) {
            pay.callback.onPayException(error);
        }
        PayDebugLog.showMessage(pay.activity, error);
    }
}
