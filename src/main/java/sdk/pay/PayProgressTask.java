/*
 * Shows a payment progress dialog on the activity, reusing the dialog stored there when one
 * exists.
 */
package sdk.pay;

import android.app.ProgressDialog;

/**
 * 显示支付进度对话框的 Runnable
 */
final class PayProgressTask implements Runnable {

    private PayWebViewActivity activity;

    PayProgressTask(PayWebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.dialog != null) {
            activity.dialog.show();
        } else {
            // The new dialog has an empty title, is not indeterminate, can be cancelled and has no
            // cancel listener; it is stored back on the activity so later runs reuse it.
            activity.dialog = ProgressDialog.show(activity, "", "正在支付...",
                    false, true, null);
        }
    }

}
