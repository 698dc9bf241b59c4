/*
 * Implemented by whatever must get ready when the user is sent to another app; the payment
 * activity passes itself as one.
 */
package sdk.pay.base;

public interface LeaveCallback {
    void prepareLeave();
}
