/*
 * Handles navigation in a normal page shown by PayWebView. A link that PayWebView.isPayUrl
 * accepts, or one carrying a "scheme=" parameter, is sent to the view's WapPay together with the
 * view's leave listener. Other links load in the WebView as usual. Any certificate error cancels
 * the load.
 */
package sdk.pay;

import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.net.URLDecoder;

import sdk.pay.easypermissions.PayDebugLog;

/**
 * inner WebViewClient
 */
final class PayUrlWebViewClient extends WebViewClient {
    private PayWebView webView;

    PayUrlWebViewClient(PayWebView webView) {
        this.webView = webView;
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        PayDebugLog.logInfo("onReceivedSslError SslError = " + error.getUrl());
        // Cancelling aborts the load on any certificate error.
        handler.cancel();
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // PayWebView blocks network images at setup; they are unblocked once the user navigates.
        view.getSettings().setBlockNetworkImage(false);
        // Before KitKat, image auto-loading starts off, so it is turned on here.
        if (!view.getSettings().getLoadsImagesAutomatically()) {
            PayDebugLog.logDebug("setLoadsImagesAutomatically");
            view.getSettings().setLoadsImagesAutomatically(true);
        }

        if (PayWebView.isPayUrl(url)) {
            // payLoader is non-null here, since PayWebView.loadUrl creates it before setting this
            // client.
            webView.payLoader.setUrl(url);
        } else {
            PayDebugLog.logError("shouldOverrideUrlLoading url = " + url);
            if (url.contains("scheme=")) {
                int index = url.indexOf("scheme=");
                // The offset 7 skips the 7 characters of "scheme=". For "...?scheme=a%3Ab", param
                // is "a%3Ab", which decodes to "a:b".
                String param = url.substring(index + 7);
                String shortUrl = URLDecoder.decode(param);//get short url
                PayDebugLog.logDebug("shortUrl = " + shortUrl);
                webView.payLoader.setUrl(shortUrl);
            }
            else {
                // Returning false lets the WebView load the URL itself.
                return  false;
            }
        }
        // Uses the listener given to the two-argument PayWebView constructor, which is null if the
        // other constructor was used.
        webView.payLoader.onLeaveRequested(webView.leaveListener);
        // Returning true stops the WebView from loading the URL.
        return true;
    }
}
