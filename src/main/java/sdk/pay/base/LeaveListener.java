/*
 * Gives a handler the callback it later notifies when the user leaves.
 */
package sdk.pay.base;

public interface LeaveListener {
    void onLeaveRequested(LeaveCallback callback);
}
