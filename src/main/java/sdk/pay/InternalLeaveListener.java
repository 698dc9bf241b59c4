/*
 * Readies a PayWebView for leaving: turns off its JavaScript, clears its cache including disk
 * files, then passes the call on to the web view's own leaveListener when one is set.
 */
package sdk.pay;

import sdk.pay.base.LeaveCallback;

/**
 * the inner leaveListener
 */
final class InternalLeaveListener implements LeaveCallback {

    private PayWebView webView;

    InternalLeaveListener(PayWebView webView) {
        this.webView = webView;
    }

    @Override
    public void prepareLeave() {
        webView.getSettings().setJavaScriptEnabled(false);//关闭Javascript
        webView.clearCache(true);
        if (webView.leaveListener != null) {
            webView.leaveListener.prepareLeave();
        }
    }
}
