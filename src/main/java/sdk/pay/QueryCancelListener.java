/*
 * A dialog button listener that calls queryStatus(false) on PayExcessiveActivity, whichever button
 * is pressed.
 */
package sdk.pay;

import android.content.DialogInterface;

final class QueryCancelListener implements DialogInterface.OnClickListener {
    private PayExcessiveActivity activity;

    QueryCancelListener(PayExcessiveActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.queryStatus(false);
    }
}
