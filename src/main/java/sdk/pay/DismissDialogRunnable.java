/*
 * Dismisses the activity's progress dialog if it is showing; PayWebViewActivity posts it to the UI
 * thread.
 */
package sdk.pay;

final class DismissDialogRunnable implements Runnable {
    private PayWebViewActivity activity;

    DismissDialogRunnable(PayWebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (activity.dialog != null && activity.dialog.isShowing()) {
            activity.dialog.dismiss();
        }
    }
}
