package sdk.pay;

import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;

import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import sdk.pay.easypermissions.PayDebugLog;
import sdk.pay.listener.Pay;
import sdk.pay.listener.PayGetPayStatusListener;
import sdk.pay.listener.PayUtilCallBack;
import sdk.pay.model.TokenParam;
import sdk.pay.utils.CrashHandler;

abstract class PayBase implements Pay {
    private static OkHttpClient httpClient;
    private boolean initialized;

    Activity activity;
    HandlerThread handlerThread;
    Handler handler;

    PayUtilCallBack callback;
    PayGetPayStatusListener statusListener;
    TokenParam tokenParam;
    PayWebView payWebView;
    PayDebugLog payInfo;
    boolean needStatusQuery;

    PayBase(Activity activity, PayUtilCallBack payCallBack, boolean needStatusQuery) {
        if (activity == null) {
            throw new RuntimeException("construction param is error");
        }
        CrashHandler.getInstance().install(activity.getApplicationContext());
        this.activity = activity;
        this.callback = payCallBack;
        this.needStatusQuery = needStatusQuery;

        payInfo = new PayDebugLog();
        payWebView = new PayWebView(activity);
    }


    static {
        httpClient = new OkHttpClient.Builder().connectTimeout(10, TimeUnit.SECONDS).readTimeout(10, TimeUnit.SECONDS).build();
    }

    abstract void requestPayParams();

    /**
     * sendCallback Message
     *
     * @param mark th msg what field
     */
    final void sendMessage(int mark) {
        handler.sendEmptyMessage(mark);
    }

    /**
     * notify a exception in the runnable mode
     *
     * @param error the message
     */
    final void notifyException(String error) {
        if (activity != null) {
            activity.runOnUiThread(new ExceptionNotifier(this, error));
        }
    }

    /**
     * doGet request
     *
     * @param tag      the tag
     * @param url      the doGet request parameter
     * @param callback the callback
     */
    final void doGet(String tag, String url, ResponseCallback callback) {
        Request request = new Request.Builder().url(url).build();
        Call call = httpClient.newCall(request);
        call.enqueue(new GetCallback(this, tag, callback));
    }

    /**
     * doPost request
     *
     * @param url      the doPost request parameter
     * @param body     the body of request
     * @param callback the callback
     */
    final void doPost(String url, RequestBody body, ResponseCallback callback) {
        Request request = new Request.Builder().url(url).post(body).build();
        Call call = httpClient.newCall(request);
        call.enqueue(new PostCallback(this, callback));
    }

    /**
     * set pay initialized
     *
     * @param initialized ignored, the pay is always marked as initialized
     */
    final void setInitialized(boolean initialized) {
        this.initialized = true;
    }

    /**
     * notify pay status
     *
     * @param payStatus the status code flag 1 : was successful 2：pay failed
     */
    final void notifyStatus(int payStatus) {
        if (statusListener != null && activity != null) {
            activity.runOnUiThread(new StatusNotifier(this, payStatus));
        }
    }

    /**
     * whether the pay is initialized
     *
     * @return the initialized flag
     */
    final boolean isInitialized() {
        return initialized;
    }

    @Override
    public void destroy() {
        if (handlerThread != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                handlerThread.quitSafely();
            } else {
                handlerThread.quit();
            }
        }
        tokenParam = null;
        handler.removeCallbacksAndMessages(null);
        if (payWebView != null) {
            payWebView.stopLoading();
            payWebView.clearHistory();
            payWebView.removeAllViews();
            payWebView.destroy();
        }
        payWebView = null;
    }
}
