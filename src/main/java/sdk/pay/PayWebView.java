package sdk.pay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Build;
import android.webkit.WebSettings;
import android.webkit.WebView;

import sdk.pay.base.LeaveCallback;
import sdk.pay.model.WapPay;

/**
 * the WebView has some ability customized by the sdk
 */
final class PayWebView extends WebView {
    WapPay payLoader;
    LeaveCallback leaveListener;
    private SslWebViewClient sslClient;
    private PayUrlWebViewClient defaultClient;

    private LeaveCallback internalLeaveListener;

    /**
     * constructor with Activity context and LeaveCallback
     *
     * @param context       the activity content
     * @param leaveListener the leaveListener will tell us when to jump from our application to another
     */
    public PayWebView(Activity context, LeaveCallback leaveListener) {
        super(context);
        configureSettings();
        createLeaveListener();
        this.leaveListener = leaveListener;
    }

    public PayWebView(Activity context) {
        super(context);
        configureSettings();
        createLeaveListener();
    }

    /**
     * create Leave listener, support LeaveCallback
     */
    private void createLeaveListener() {
        internalLeaveListener = new InternalLeaveListener(this);
    }

    /**
     * to confirm the url is the pay url
     *
     * @param url the apply url
     * @return whether the url has to be handed over to a pay app
     */
    static boolean isPayUrl(String url) {
        return url.startsWith("alipays://") || url.contains("alipayqr") || url.startsWith("intent://") || url.startsWith("weixin://") || url.startsWith("mqqapi://") || url.startsWith("chsp://");
    }

    /**
     * configure our automatically webView Setting
     */
    @SuppressLint("JavascriptInterface")
    private void configureSettings() {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccess(false);
        settings.setSupportZoom(false);
        settings.setBlockNetworkImage(true);
        settings.setAppCacheEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);//LOAD_CACHE_ELSE_NETWORK 只要缓存文件存在，则使用缓存文件，不管是否失效LOAD_DEFAULT 加载自适应 ,cache_mode_normal 默认缓存使用模式
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

            settings.setLoadsImagesAutomatically(true);  //支持自动加载
        } else {
            settings.setLoadsImagesAutomatically(false);
        }

        settings.setDomStorageEnabled(true);                      //打开DomStorage
        settings.setBlockNetworkLoads(false);                     //支持网络
        defaultClient = new PayUrlWebViewClient(this);
        sslClient = new SslWebViewClient(this);
    }

    @Override
    public final void loadUrl(String url) {
        getSettings().setJavaScriptEnabled(true);
        boolean isPayUrl = isPayUrl(url);
        if (payLoader == null) {
            payLoader = new WapPay(url, getContext());
        } else {
            payLoader.setUrl(url);
        }
        if (isPayUrl) {
            setWebViewClient(sslClient);
            payLoader.onLeaveRequested(internalLeaveListener);
        } else {
            setWebViewClient(defaultClient); //如果是普通页面，则使用默认的webview Client
            super.loadUrl(url);               //url是普通的
        }
    }

}
