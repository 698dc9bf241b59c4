/*
 * Runs on the UI thread and passes one status to the pay's status listener.
 */
package sdk.pay;

final class StatusNotifier implements Runnable {
    private PayBase pay;
    private int status;

    StatusNotifier(PayBase pay, int status) {
        this.pay = pay;
        this.status = status;
    }

    @Override
    public final void run() {
        // notifyStatus checks the listener when posting; it is read again here when the task runs.
        pay.statusListener.onPayStatus(status);
    }
}
