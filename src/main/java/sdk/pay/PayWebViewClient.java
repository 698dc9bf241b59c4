/*
 * Handles navigation for the payment WebView. Links starting with "weixin" or "chsp" are turned
 * into intents and handed to an external app, and the owning activity is then told to prepare to
 * leave. Other links load normally, and any certificate error stops the page load.
 */
package sdk.pay;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.net.URISyntaxException;

import sdk.pay.base.LeaveCallback;
import sdk.pay.easypermissions.PayDebugLog;
import sdk.pay.utils.CrashHandler;

final class PayWebViewClient extends WebViewClient {

    private PayWebViewActivity activity;

    PayWebViewClient(PayWebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler,
                                   SslError error) {
        // Cancelling aborts the load on any certificate error instead of continuing to the page.
        handler.cancel();
    }

    /**
     * 拦截微信等支付链接，交给外部应用处理
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        PayDebugLog.log("shouldOverrideUrlLoading url = " + url);
        if (url.startsWith("weixin") || url.startsWith("chsp")) {
            /*
              处理微信支付
             */
            Context context = activity.getApplication().getBaseContext();
            LeaveCallback leaveCallback = activity;
            try {
                // A malformed link throws URISyntaxException, and no matching app throws
                // ActivityNotFoundException; both are caught and logged below.
                Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                // Clearing the component and selector means the intent can only resolve through
                // apps whose filters match it, with the BROWSABLE category required.
                intent.setComponent(null);
                intent.setSelector(null);
                // NEW_TASK is needed because the activity is started from the application context,
                // not from an activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } catch (URISyntaxException | ActivityNotFoundException e) {
                e.printStackTrace();
                CrashHandler.getInstance().logMessage("intentPay exception message = " + e.getMessage());
            } finally {
                // This runs in finally, so the activity prepares to leave whether the launch
                // succeeded or failed.
                if (leaveCallback != null) {
                    leaveCallback.prepareLeave();
                }
            }
            // Returning true stops the WebView from trying to load the link itself.
            return true;
        }
        return super.shouldOverrideUrlLoading(view, url);
    }


}
