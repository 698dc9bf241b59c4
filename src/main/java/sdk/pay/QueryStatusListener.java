/*
 * Acts on a pay status that arrives on the UI thread through StatusNotifier. It first dismisses
 * the activity's dialog. If isFromPage is set, status 0 turns off translucent mode, status 2
 * finishes the activity, and any other status goes to goBack. If isFromPage is not set, every
 * status goes to goBack.
 */
package sdk.pay;

import sdk.pay.easypermissions.PayDebugLog;
import sdk.pay.listener.PayGetPayStatusListener;

final class QueryStatusListener implements PayGetPayStatusListener {
    private PayExcessiveActivity activity;
    private boolean isFromPage;

    QueryStatusListener(PayExcessiveActivity activity, boolean isFromPage) {
        this.activity = activity;
        this.isFromPage = isFromPage;
    }

    @Override
    public final void onPayStatus(int payStatus) {
        PayDebugLog.logInfo("queryStatus flag = " + isFromPage + " payStatus = " + payStatus);
        activity.dismiss();
        if (isFromPage) {
            if (payStatus == 0) {
                activity.setTranslucentMode(false);
            } else if (payStatus == 2) {
                activity.finish();
            } else {
                activity.goBack(payStatus);
            }
        } else {
            activity.goBack(payStatus);
        }
    }
}
