/*
 * Handles a tap on the paid button by asking PayExcessiveActivity to query the payment status
 * again through queryStatus(false).
 */
package sdk.pay;

import android.view.View;

final class PaidClickListener implements View.OnClickListener {
    private PayExcessiveActivity activity;

    PaidClickListener(PayExcessiveActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.queryStatus(false);
    }
}
