/*
 * Creates a fresh PayWebView with the activity as both its context and its leave listener, then
 * loads the URL. For a pay-app URL, PayWebView hands it to its WapPay instead of loading a page.
 */
package sdk.pay;

final class LoadUrlRunnable implements Runnable {
    private PayWebViewActivity activity;
    private String url;

    LoadUrlRunnable(PayWebViewActivity activity, String url) {
        this.activity = activity;
        this.url = url;
    }

    @Override
    public final void run() {
        PayWebView webView = new PayWebView(activity, activity);
        webView.loadUrl(url);
    }
}
