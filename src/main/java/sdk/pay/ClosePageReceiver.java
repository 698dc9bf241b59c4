package sdk.pay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * closes the pay page when a new payment starts ("com.pay.close")
 */
final class ClosePageReceiver extends BroadcastReceiver {
    private PayWebViewActivity activity;

    ClosePageReceiver(PayWebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        activity.finish();
    }
}
