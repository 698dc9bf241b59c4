package sdk.pay;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import sdk.pay.base.AbstractPayHandler;
import sdk.pay.base.LeaveCallback;
import sdk.pay.easypermissions.PayDebugLog;
import sdk.pay.model.WapPay;
import sdk.pay.utils.PermissionChecker;

public class PayWebViewActivity extends FragmentActivity implements LeaveCallback {
   /**
    * The URL goes in the "url" extra, which onCreate reads.
    */
   public static void startActivity(Activity activity, String url) {
        Intent intent = new Intent(activity, PayWebViewActivity.class);
        intent.putExtra("url", url);
        activity.startActivity(intent);
    }

    /**
     * Read and dismissed by DismissDialogRunnable.
     */
    protected Dialog dialog;
    private WebView webView;
    private ClosePageReceiver closeReceiver;
    /**
     * Holds the URL that waits for storage permission. A newer request replaces it, and
     * resumeInvoke clears it.
     */
    private String pendingInvoke;

    private void dismiss() {
        // prepareLeave may be called off the UI thread, so the dismiss is posted.
        runOnUiThread(new DismissDialogRunnable(this));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        closeReceiver = new ClosePageReceiver(this);
        // Registered first and unregistered first in onDestroy, so the pair stays balanced.
        LocalBroadcastManager.getInstance(this).registerReceiver(closeReceiver, new IntentFilter("com.pay.close"));
        webView = new WebView(this);
        webView.setWebViewClient(new PayWebViewClient());
        initSettings(webView.getSettings());
        // The same object is exposed under both names, so page scripts reach click and invoke
        // through either one.
        webView.addJavascriptInterface(this, "JHBack");
        webView.addJavascriptInterface(this, "JHMobile");

        Intent intent = getIntent();
        String url = intent.getStringExtra("url");
        PayDebugLog.logDebug("onCreate");
        // An empty URL leaves the activity with no content.
        if (!TextUtils.isEmpty(url)) {
            // A "weixin" link is never loaded as a page and no content view is set; only the
            // dialog can show.
            if (url.startsWith("weixin")) {
                PayDebugLog.logDebug("invoke");
                invoke(url);
            } else {
                webView.loadUrl(url);
                setContentView(webView);
            }
        }
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(closeReceiver);
        super.onDestroy();
        // webView is created in onCreate, so it is non-null here.
        webView.stopLoading();
        webView.clearHistory();
        webView.removeAllViews();
        webView.destroy();
        webView = null;
    }

    /**
     * initialize the WebView Setting
     *
     * @param settings the WebView Settings
     */
    private void initSettings(WebSettings settings) {
        settings.setJavaScriptEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);

        // TEXT_AUTOSIZING exists only from KitKat, so older versions use SINGLE_COLUMN.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        } else {
            settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
        }
    }

    /**
     * the javascript function this function must public
     *
     * @param url the pay url
     */
    @JavascriptInterface
    public void click(String url) {
        PayDebugLog.logDebug("click !!!!! ");
        // JavaScript interface calls arrive on a background thread, so both steps post to the UI
        // thread.
        showDialog();
        loadUrl(url);
    }

    /**
     * the javascript function this function must public
     *
     * @param url the pay url
     */
    @JavascriptInterface
    public void invoke(String url) {
        // A new WapPay is built for each call.
        AbstractPayHandler wapPay = new WapPay(url, this);
        if (PermissionChecker.hasStoragePermission(this)) {
            showDialog();
            // This activity is the LeaveCallback, so prepareLeave dismisses the dialog shown
            // above.
            wapPay.onLeaveRequested(this);
        } else {
            // Only the last waiting URL is kept; request code 1 is what resumeInvoke checks for.
            pendingInvoke = url;
            PayDebugLog.requestPermissions(this, "请给予存储权限", android.R.string.ok, android.R.string.cancel, 1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE});
        }
        PayDebugLog.logDebug("invoke end");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Covers a grant from the system permission dialog.
        resumeInvoke(requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Covers a return from another screen with the same code, such as the settings page.
        resumeInvoke(requestCode);
    }

    /**
     * go on with the url that waited for the storage permission, once it is granted here or on the settings page
     *
     * @param requestCode the permission request's code
     */
    private void resumeInvoke(int requestCode) {
        // All three checks must pass; if the permission is still missing, the URL stays pending
        // for a later result.
        if (requestCode == 1 && pendingInvoke != null && PermissionChecker.hasStoragePermission(this)) {
            String url = pendingInvoke;
            // It is cleared before invoke, so a repeated result can't run the same URL twice, and
            // a new denial stores it afresh.
            pendingInvoke = null;
            invoke(url);
        }
    }

    /**
     * load the url
     *
     * @param url the loadUrl parameter
     */
    private void loadUrl(String url) {
        PayDebugLog.logDebug("loadUrl ");
        runOnUiThread(new LoadUrlRunnable(this, url));
    }

    private void showDialog() {
        runOnUiThread(new PayProgressTask(this));
    }

    /**
     * inner WebViewClient
     */
    private class PayWebViewClient extends WebViewClient {
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            PayDebugLog.logInfo("onReceivedSslError SslError = " + error.getUrl());
            handler.cancel();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            PayDebugLog.logDebug("shouldOverrideUrlLoading url = " + url);
            if (null != url && url.startsWith("intent://platformapi")) {
                invoke(url);
                return true;
            }
            // The default WebViewClient lets the WebView load the URL.
            return super.shouldOverrideUrlLoading(view, url);
        }
    }

    @Override
    public void prepareLeave() {
        // Called when leaving for another app, to remove the progress dialog.
        dismiss();
    }
}
