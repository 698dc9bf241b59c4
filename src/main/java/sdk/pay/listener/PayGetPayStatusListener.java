package sdk.pay.listener;

/**
 * Implemented by the host app: receives the pay status flag (0 unpaid, 1 paid, 2 failed).
 */
public interface PayGetPayStatusListener {

    void onPayStatus(int payStatus);

}
