package sdk.pay;

final class StatusNotifier implements Runnable {
    private PayBase pay;
    private int status;

    StatusNotifier(PayBase base, int status) {
        this.pay = base;
        this.status = status;
    }

    @Override
    public final void run() {
        pay.statusListener.onPayStatus(status);
    }
}
