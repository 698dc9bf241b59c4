/*
 * The client PayWebView sets when loading a pay-app URL. It overrides only certificate errors and
 * cancels the load on any of them. Navigation keeps the default WebViewClient behavior.
 */
package sdk.pay;

import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import sdk.pay.easypermissions.PayDebugLog;

/**
 * inner WebViewClient
 */
final class SslWebViewClient extends WebViewClient {
    private PayWebView webView;

    SslWebViewClient(PayWebView webView) {
        this.webView = webView;
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        PayDebugLog.logInfo("onReceivedSslError SslError = " + error.getUrl());
        handler.cancel();
    }
}
