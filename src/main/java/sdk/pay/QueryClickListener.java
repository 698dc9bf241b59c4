/*
 * A view click listener that calls queryStatus(false) on PayExcessiveActivity.
 */
package sdk.pay;

import android.view.View;

final class QueryClickListener implements View.OnClickListener {
    private PayExcessiveActivity activity;

    QueryClickListener(PayExcessiveActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.queryStatus(false);
    }
}
