package sdk.pay;

import android.view.View;

final class RetryClickListener implements View.OnClickListener {
    private PayExcessiveActivity activity;

    RetryClickListener(PayExcessiveActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.queryStatus(false);
    }
}
