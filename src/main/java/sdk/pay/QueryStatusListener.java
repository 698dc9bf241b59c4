package sdk.pay;

import sdk.pay.easypermissions.PayDebugLog;
import sdk.pay.listener.PayGetPayStatusListener;

final class QueryStatusListener implements PayGetPayStatusListener {
    private PayExcessiveActivity activity;
    private boolean flag;

    QueryStatusListener(PayExcessiveActivity activity, boolean flag) {
        this.activity = activity;
        this.flag = flag;
    }

    @Override
    public final void onPayStatus(int payStatus) {
        PayDebugLog.logInfo("queryStatus flag = " + flag + " payStatus = " + payStatus);
        activity.dismiss();
        if (flag) {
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
